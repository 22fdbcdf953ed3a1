/*
 * Static readers for the mail settings held in JVM system properties; MailServiceFactory uses them
 * to build a mailbox configuration and the SSL settings for port 465, and a reader without a
 * default returns null when its property is unset.
 */
package com.syrotro.ecp.component.mail;

public final class PropertyUtil {

	
	public static String getMailHost(){	
		return System.getProperty(MailConst.ECP_MAIL_HOST);
	}	


	public static String getMailUsername(){	
		return System.getProperty(MailConst.ECP_MAIL_USERNAME);
	}	


	public static String getMailPassword(){	
		return System.getProperty(MailConst.ECP_MAIL_PASSWORD);
	}	

	
	/**
	 * Defaults to 25; a non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	public static Integer getMailPort(){
		String mailPort=System.getProperty(MailConst.ECP_MAIL_PORT,"25");
	    return Integer.valueOf(mailPort);
	}
	
	public static String getMailProtocol(){	
		return System.getProperty(MailConst.ECP_MAIL_PROTOCOL,"smtp");
	}	


	/**
	 * Boolean.valueOf gives true only for "true" in any case, so any other set value turns
	 * authentication off.
	 */
	public static Boolean getMailAuth(){	
		return Boolean.valueOf(System.getProperty(MailConst.ECP_MAIL_AUTH,"true"));
	}


	public static String getMailSslEnable(){	
		return System.getProperty(MailConst.ECP_MAIL_SSL_ENABLE,"true");
	}	


	public static String getMailStarttlsEnable(){	
		return System.getProperty(MailConst.ECP_MAIL_STARTTLS_ENABLE,"true");
	}	


	public static String getMailStarttlsRequired(){	
		return System.getProperty(MailConst.ECP_MAIL_STARTTLS_REQUIRED,"true");
	}	
}

/*
 * Holds the names of the system properties that PropertyUtil reads for the mail connection, plus
 * the prefix that marks mail rows in the XTCS parameter table.
 */
package com.syrotro.ecp.component.mail;

public class MailConst {
	/**
	 * MailServiceFactory.getPropertyKey puts this in front of a row name, e.g. giving
	 * ECPMAIL_MAIL_USER.
	 */
	public final static String PARAM_KEY_PREFIX = "ECPMAIL_";
	
	public static final String ECP_MAIL_HOST = "ecp.mail.host";
	public static final String ECP_MAIL_USERNAME = "ecp.mail.username";
	public static final String ECP_MAIL_PASSWORD = "ecp.mail.password";
	public static final String ECP_MAIL_PORT = "ecp.mail.port";
	public static final String ECP_MAIL_PROTOCOL = "ecp.mail.protocol";
	public static final String ECP_MAIL_AUTH = "ecp.mail.auth";
	public static final String ECP_MAIL_SSL_ENABLE = "ecp.mail.ssl.enable";
	public static final String ECP_MAIL_STARTTLS_ENABLE = "ecp.mail.starttls.enable";
	public static final String ECP_MAIL_STARTTLS_REQUIRED = "ecp.mail.starttls.required";
}

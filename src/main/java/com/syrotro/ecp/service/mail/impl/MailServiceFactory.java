/*
 * Builds SMTP senders from a MailboxConfig, which comes from the caller, from a Properties object,
 * or, for the no-argument call, from system properties with a fallback to database rows. The
 * no-argument path reads system properties through PropertyUtil first and queries the XTCS table
 * only when host, user or password is blank there. The parsed result is cached in a field and
 * reused on later calls. On port 465 each path adds SSL socket-factory settings before the
 * configuration reaches SmtpSender, and only SMTP is accepted as protocol.
 */
package com.syrotro.ecp.service.mail.impl;

import com.sun.mail.util.MailSSLSocketFactory;
import com.syrotro.ecp.component.mail.MailConst;
import com.syrotro.ecp.component.mail.PropertyUtil;
import com.syrotro.ecp.framework.datasource.DatasourceManager;
import com.syrotro.ecp.service.mail.IMailSender;
import com.syrotro.ecp.service.mail.IMailServiceFactory;
import com.syrotro.ecp.service.mail.MailboxConfig;

import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class MailServiceFactory implements IMailServiceFactory {
	/**
	 * Filled on the first no-argument getMailSender call and never reset, so that call does not
	 * see later changes to system properties or table rows.
	 */
	private MailboxConfig mailboxConfig=null;
	
	@Override
	public IMailSender getMailSender() {
		if(mailboxConfig==null){
			Properties props=null;
			try {
				props = getSmtpConfigFromProperty();
			} catch (GeneralSecurityException e) {
				// Checked failures from creating the SSL socket factory are rethrown unchecked.
				throw new RuntimeException(e);
			}
			// A null from the property reader means host, user or password is blank, which sends
			// the lookup to the database.
			if(props==null) 
				try {
					props = querySmtpCofing();
				} catch (GeneralSecurityException e) {
					throw new RuntimeException(e);
				}
			mailboxConfig = MailboxConfig.parse(props);
		}
		
		return getMailSender(mailboxConfig);
	}
	
	@Override
	public IMailSender getMailSender(Properties props) {
		return getMailSender(MailboxConfig.parse(props));
	}
	
	@Override
	public IMailSender getMailSender(MailboxConfig mailboxConfig) {
		// The protocol is compared case-insensitively with the SMTP constant; any other value,
		// null included, ends in IllegalArgumentException.
		if (MailboxConfig.Protocol.SMTP.toString().equalsIgnoreCase(mailboxConfig.getProtocol())) {
			// The SSL keys take their protocol from the system property, so with the default
			// "smtp" the first key is mail.smtp.ssl.enable.
			if(465==mailboxConfig.getPort()){
				Properties mailProperties=mailboxConfig.toProperties();
				mailProperties.put("mail." + PropertyUtil.getMailProtocol() + ".ssl.enable",PropertyUtil.getMailSslEnable());
				mailProperties.put("mail." + PropertyUtil.getMailProtocol() + ".starttls.enable", PropertyUtil.getMailStarttlsEnable());
				mailProperties.put("mail." + PropertyUtil.getMailProtocol() + ".starttls.required",PropertyUtil.getMailStarttlsRequired());		
				final String SSL_FACTORY="javax.net.ssl.SSLSocketFactory";
				mailProperties.setProperty("mail.smtp.socketFactory.class", SSL_FACTORY);
				mailProperties.setProperty("mail.smtp.socketFactory.fallback", "false");
				mailProperties.put("mail.smtp.socketFactory.port", mailboxConfig.getPort());
				MailSSLSocketFactory sf = null;
				try {
					sf = new MailSSLSocketFactory();
				} catch (GeneralSecurityException e) {
					throw new RuntimeException(e);
				}
				// The socket factory object goes under mail.smtp.ssl.socketFactory, and the
				// properties are parsed again into a new MailboxConfig for the sender.
				mailProperties.put("mail.smtp.ssl.socketFactory", sf);
				return new SmtpSender(MailboxConfig.parse(mailProperties));
			}
			return new SmtpSender(mailboxConfig);
		} else {
			throw new IllegalArgumentException("未实现的协议： " + mailboxConfig.getProtocol());
		}	
	}
	
	/**
	 * 从配置文件读取邮件配置信息
	 * @return
	 * @throws GeneralSecurityException
	 */
	private Properties getSmtpConfigFromProperty() throws GeneralSecurityException{
		// Host, user and password have no default, so a blank value in any of them returns null.
		String mailHost=PropertyUtil.getMailHost();
		String mailUsername=PropertyUtil.getMailUsername();
		String mailPassword=PropertyUtil.getMailPassword();
		
		if(StringUtils.isBlank(mailHost)||StringUtils.isBlank(mailUsername)||StringUtils.isBlank(mailPassword)){
			return null;
		}
				
		MailboxConfig config = new MailboxConfig();	
		config.setHost(mailHost);
		config.setUser(mailUsername);
		config.setPassword(mailPassword);
		config.setAuth(PropertyUtil.getMailAuth());
		config.setPort(PropertyUtil.getMailPort());
		config.setProtocol(PropertyUtil.getMailProtocol());
		
		//配置输出
		Properties pro=config.toProperties();
		// The port is read again from system properties here, the same value that was set on the
		// config above.
		if(465==PropertyUtil.getMailPort()){
			pro.put("mail." + PropertyUtil.getMailProtocol() + ".ssl.enable",PropertyUtil.getMailSslEnable());
			pro.put("mail." + PropertyUtil.getMailProtocol() + ".starttls.enable", PropertyUtil.getMailStarttlsEnable());
			pro.put("mail." + PropertyUtil.getMailProtocol() + ".starttls.required",PropertyUtil.getMailStarttlsRequired());
			final String SSL_FACTORY="javax.net.ssl.SSLSocketFactory";
			pro.setProperty("mail.smtp.socketFactory.class", SSL_FACTORY);
			pro.setProperty("mail.smtp.socketFactory.fallback", "false");
			pro.put("mail.smtp.socketFactory.port", PropertyUtil.getMailPort());
			MailSSLSocketFactory sf =  new MailSSLSocketFactory();
			pro.put("mail.smtp.ssl.socketFactory", sf);
		}
		
		return pro;
	}
	
	/**
	 * 从数据库读取邮件配置信息
	 * @return
	 * @throws GeneralSecurityException 
	 */
	private Properties querySmtpCofing() throws GeneralSecurityException{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// Collects every row whose name matches the ECPMAIL_ prefix, keyed by the raw row name.
		Properties prop = new Properties();
		MailboxConfig mailboxConfig=new MailboxConfig();
		try {
			connection = DatasourceManager.INSTANCE.getDefaultDataSource().getConnection();
			String sql = "select csmc, csz from XTCS where csmc like ?";
			statement = connection.prepareStatement(sql);
			statement.setString(1, MailConst.PARAM_KEY_PREFIX + "%");
			resultSet = statement.executeQuery();
			String csmc = "";
			String csz = "";

			while (resultSet.next()) {
				csmc = resultSet.getString(1);
				csz = resultSet.getString(2);
				// Properties is a Hashtable and rejects null values, so a null column is stored as
				// an empty string.
				prop.put(csmc, null == csz ? "" : csz);
			}
			// Row names are found through getPropertyKey, so the protocol comes from
			// ECPMAIL_MAIL_TRANSPORT_PROTOCOL.
			mailboxConfig.setProtocol(prop.getProperty(getPropertyKey("mail.transport.protocol")));
			mailboxConfig.setHost(prop.getProperty(getPropertyKey(mailboxConfig.getPropKeyHost())));
			String port = prop.getProperty(getPropertyKey(mailboxConfig.getPropKeyPort()));
			// Port and auth are set only when their rows exist, otherwise the MailboxConfig values
			// stay; a non-numeric port throws NumberFormatException.
			if(null != port){
				mailboxConfig.setPort(Integer.parseInt(port));
			}
			String auth = prop.getProperty(getPropertyKey(mailboxConfig.getPropKeyAuth()));
			if(null != auth){
				mailboxConfig.setAuth(Boolean.parseBoolean(auth));
			}
			mailboxConfig.setUser(prop.getProperty(getPropertyKey("mail.user")));
			mailboxConfig.setPassword(prop.getProperty(getPropertyKey("mail.password")));
			
			//配置输出
			Properties mailProperties=mailboxConfig.toProperties();
			// As in the system property path, the SSL settings here are added only when the port
			// is 465.
			if(465==mailboxConfig.getPort()){
				mailProperties.put("mail." + PropertyUtil.getMailProtocol() + ".ssl.enable",PropertyUtil.getMailSslEnable());
				mailProperties.put("mail." + PropertyUtil.getMailProtocol() + ".starttls.enable", PropertyUtil.getMailStarttlsEnable());
				mailProperties.put("mail." + PropertyUtil.getMailProtocol() + ".starttls.required",PropertyUtil.getMailStarttlsRequired());
				
				final String SSL_FACTORY="javax.net.ssl.SSLSocketFactory";
				mailProperties.setProperty("mail.smtp.socketFactory.class", SSL_FACTORY);
				mailProperties.setProperty("mail.smtp.socketFactory.fallback", "false");
				mailProperties.put("mail.smtp.socketFactory.port", mailboxConfig.getPort());
				MailSSLSocketFactory sf = new MailSSLSocketFactory();
				mailProperties.put("mail.smtp.ssl.socketFactory", sf);
			}
			return mailProperties;
		} catch (SQLException e) {
			// SQL errors are rethrown unchecked, while GeneralSecurityException from the socket
			// factory propagates as declared.
			throw new RuntimeException(e);
		} finally{
			// Result set and statement close before the connection, which has its own try so a
			// failed close above cannot skip it; close errors are only printed.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps a JavaMail-style key to a row name by upper-casing and turning dots into underscores:
	 * "mail.user" becomes "MAIL_USER", then "ECPMAIL_MAIL_USER".
	 */
	private String getPropertyKey(String param) {
		return MailConst.PARAM_KEY_PREFIX + param.toUpperCase().replace('.', '_');
	}  
}

/*
 * Builds mail senders from a MailboxConfig that is given directly, parsed from Properties, or
 * loaded from the system parameter table and then kept in a field. All three lookups end in the
 * MailboxConfig overload, which accepts only the SMTP protocol and returns a new UcSmtpSender on
 * each call. The database path reads every row whose name matches the mail prefix, maps the
 * recognised keys onto a fresh config, and closes the result set, statement and connection in that
 * order.
 */
package com.syrotro.ecp.mapp.common.mail.impl;

import com.syrotro.ecp.mapp.common.mail.IUcMailServiceFactory;
import com.syrotro.ecp.mapp.common.mail.UcMailConst;
import com.syrotro.ecp.framework.datasource.DatasourceManager;
import com.syrotro.ecp.service.mail.IMailSender;
import com.syrotro.ecp.service.mail.MailboxConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import security.management.platform.model.base.util.TableAdapter;

/**
 * SMTP协议模式的邮箱工厂类
 * 
 *
 */
public class UcMailServiceFactory implements IUcMailServiceFactory {

	/**
	 * Set by the first no-argument lookup that finishes; a failed query throws before assignment,
	 * so the next call reads the database again.
	 */
	private MailboxConfig mailboxConfig = null;
	
	@Override
	public IMailSender getMailSender() {
		if (mailboxConfig==null) {
			mailboxConfig = querySmtpCofing();
		}
		return getMailSender(mailboxConfig);
	}

	@Override
	public IMailSender getMailSender(Properties mailboxConfigAttrs) {
		return getMailSender(MailboxConfig.parse(mailboxConfigAttrs));
	}

	@Override
	public IMailSender getMailSender(MailboxConfig mailboxConfig) {
		// Compared case-insensitively, so "smtp" and "SMTP" both pass; a null protocol makes
		// equalsIgnoreCase return false and reaches the exception.
		if (MailboxConfig.Protocol.SMTP.toString().equalsIgnoreCase(
				mailboxConfig.getProtocol())) {
			return new UcSmtpSender(mailboxConfig);
		}
		throw new IllegalArgumentException("未实现的协议： "
				+ mailboxConfig.getProtocol());
	}

	/**
	 * Loads every prefixed row into a Properties map, then copies the known keys into a new
	 * MailboxConfig. On SQLException an IllegalStateException is thrown, so nothing is cached.
	 */
	private MailboxConfig querySmtpCofing() {
		Connection connection = null;
		Properties prop = new Properties();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;
		MailboxConfig mailboxConfig = new MailboxConfig();
		try {
			connection = DatasourceManager.INSTANCE.getDefaultDataSource().getConnection();
			sql = TableAdapter.transfer("SELECT CSMC, CSZ FROM NECP_UMC_XTCS WHERE CSMC LIKE ?");
			statement = connection.prepareStatement(sql);
			statement.setString(1, UcMailConst.PARAM_KEY_PREFIX+"%");
			resultSet = statement.executeQuery();
			String csmc = "";
			String csz = "";
			while (resultSet.next()) {
				csmc = resultSet.getString(1);
				csz = resultSet.getString(2);
				// Properties extends Hashtable, which rejects null values, so a null column is
				// stored as an empty string.
				if (csz == null) {
					csz = "";
				}
				prop.put(csmc, csz);
			}
			mailboxConfig.setProtocol(prop.getProperty(getPropertyKey("mail.transport.protocol")));
			mailboxConfig.setHost(prop.getProperty(getPropertyKey(mailboxConfig.getPropKeyHost())));	
			String port = prop.getProperty(getPropertyKey(mailboxConfig.getPropKeyPort()));
			if (port!=null) {
				// A non-numeric port throws NumberFormatException, which is not caught here, so
				// nothing is cached and the caller sees that exception.
				mailboxConfig.setPort(Integer.parseInt(port));
			}
			String auth = prop.getProperty(getPropertyKey(mailboxConfig.getPropKeyAuth()));
			if (auth!=null) {
				mailboxConfig.setAuth(Boolean.parseBoolean(auth));
			}
			mailboxConfig.setUser(prop.getProperty(getPropertyKey("mail.user")));	
			mailboxConfig.setPassword(prop.getProperty(getPropertyKey("mail.password")));
		} catch (SQLException e) {
			// Wrapping as IllegalStateException keeps the public lookups free of the checked
			// SQLException.
			throw new IllegalStateException("Failed to read mail parameters", e);
		}finally{
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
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
		return mailboxConfig;
	}

	private String getPropertyKey(String param) {
		// Example: mail.transport.protocol becomes ECPMAIL_MAIL_TRANSPORT_PROTOCOL, upper-cased
		// with each dot turned into an underscore.
		return UcMailConst.PARAM_KEY_PREFIX+param.toUpperCase().replace('.', '_');
	}

}

/*
 * Supplies JavaMail with the user name and password of a MailboxConfig whenever a Session built
 * with this authenticator must log in; both values are read from the config at call time.
 */
package com.syrotro.ecp.mapp.common.mail.impl;

import com.syrotro.ecp.service.mail.MailboxConfig;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * SMTP协议邮箱认证类
 * 
 *
 */
public final class UcMailboxAuthenticator extends Authenticator {

	private MailboxConfig  maiboxConfig ;

	public UcMailboxAuthenticator(MailboxConfig newmaiboxConfig){
			maiboxConfig = newmaiboxConfig;
		}

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(maiboxConfig.getUser(), maiboxConfig.getPassword());
		}
}

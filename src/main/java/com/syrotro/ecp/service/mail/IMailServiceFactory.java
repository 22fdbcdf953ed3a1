package com.syrotro.ecp.service.mail;

import java.util.Properties;

/**
 * Gives a mail sender from the configured mailbox, from JavaMail properties, or from a MailboxConfig.
 */
public interface IMailServiceFactory {

	IMailSender getMailSender();

	IMailSender getMailSender(Properties props);

	IMailSender getMailSender(MailboxConfig mailboxConfig);
}

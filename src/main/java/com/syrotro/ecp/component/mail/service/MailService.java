/*
 * Spring service that exposes the mail sender factory as a bean by forwarding every call to one
 * private MailServiceFactory.
 */
package com.syrotro.ecp.component.mail.service;

import com.syrotro.ecp.service.mail.IMailSender;
import com.syrotro.ecp.service.mail.IMailServiceFactory;
import com.syrotro.ecp.service.mail.MailboxConfig;
import com.syrotro.ecp.service.mail.impl.MailServiceFactory;

import java.util.Properties;

import org.springframework.stereotype.Service;

@Service
public class MailService implements IMailServiceFactory {
	/**
	 * One instance per bean, so the configuration that MailServiceFactory caches on its first
	 * no-argument call is shared by every user of this bean.
	 */
	private final IMailServiceFactory service=new MailServiceFactory();
	
	@Override
	public IMailSender getMailSender() {
		return service.getMailSender();
	}

	@Override
	public IMailSender getMailSender(Properties props) {
		return service.getMailSender(props);
	}

	@Override
	public IMailSender getMailSender(MailboxConfig mailboxConfig) {
		return service.getMailSender(mailboxConfig);
	}
}

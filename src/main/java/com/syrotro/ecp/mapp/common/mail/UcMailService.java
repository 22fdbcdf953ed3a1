/*
 * Exposes the three mail sender lookups as a Spring service by forwarding each call unchanged to a
 * privately held UcMailServiceFactory, so callers never build the factory themselves.
 */
package com.syrotro.ecp.mapp.common.mail;

import com.syrotro.ecp.mapp.common.mail.impl.UcMailServiceFactory;
import com.syrotro.ecp.service.mail.IMailSender;
import com.syrotro.ecp.service.mail.MailboxConfig;

import java.util.Properties;

import org.springframework.stereotype.Service;

/**
 * 邮箱服务对外提供的方法，此类仅对外提供邮箱服务的访问方法，并不负责实现。邮箱服务的实现由具体的实现类实现。
 *
 */

@Service
public class UcMailService implements IUcMailServiceFactory{

	/**
	 * Created once per UcMailService instance, so the configuration that the factory caches on its
	 * no-argument lookup lives as long as this bean.
	 */
	private final IUcMailServiceFactory service = new UcMailServiceFactory();
	
	@Override
	public IMailSender getMailSender() {
		return service.getMailSender();
	}
	
	@Override
	public IMailSender getMailSender(Properties mailboxConfigAttrs) {
		return service.getMailSender(mailboxConfigAttrs);
	}

	@Override
	public IMailSender getMailSender(MailboxConfig mailboxConfig) {
		return service.getMailSender(mailboxConfig);
	}
	
}

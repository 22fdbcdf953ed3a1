package com.syrotro.ecp.mapp.common.mail;

import com.syrotro.ecp.service.mail.IMailSender;
import com.syrotro.ecp.service.mail.MailboxConfig;

import java.util.Properties;

/**
 * Three ways to get an IMailSender: from the stored table settings, from a Properties map, or from
 * a MailboxConfig object.
 */
public interface IUcMailServiceFactory {

	/**
	 * 获取默认的邮件发送对象。<br>
	 * 首次调用此方法时，将从数据库表（NECP_UMC_XTCS）中读取邮件服务器配置信息。
	 * 读取配置信息后，不再从数据库中读取这些信息。
	 * 
	 * @return 邮件发送对象
	 */
	IMailSender getMailSender();

	/**
	 * 获取依据传入的配置信息获取一个邮件发送对象。
	 * 
	 * @param mailboxConfigAttrs 邮箱配置属性
	 * @return 邮件发送对象
	 */
	IMailSender getMailSender(Properties mailboxConfigAttrs);

	/**
	 * 获取依据传入的配置对象获取一个邮件发送对象。
	 * 
	 * @param mailboxConfig 邮箱配置对象
	 * @return 邮件发送对象
	 */
	IMailSender getMailSender(MailboxConfig mailboxConfig);

}

/*
 * Sends mail over SMTP with a MailboxConfig. The string and array overloads wrap their arguments
 * in an EcpMail; the single-mail overload swaps the thread context class loader around the batch
 * send. asynSend runs on the calling thread, opens one Session and Transport for the batch, builds
 * a MIME message per mail with a text or HTML body plus file attachments, and sends it to all its
 * recipients. Failures surface as EcpRuntimeException with the SmtpSender_SEND_FAIL key.
 */
package com.syrotro.ecp.mapp.common.mail.impl;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.mail.EcpMail;
import com.syrotro.ecp.service.mail.IMailSender;
import com.syrotro.ecp.service.mail.MailboxConfig;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.EncodeUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 邮箱发送对象 邮箱协议为SMTP时的邮箱发送对象。
 * 
 * 
 */
public final class UcSmtpSender implements IMailSender {

	private static final IEcpLog LOG = EcpLogFactory
			.getLog(UcSmtpSender.class);

	private MailboxConfig mailboxConfig;

	public UcSmtpSender(MailboxConfig newmailboxConfig) {
		this.mailboxConfig = newmailboxConfig;
	}
	
	public void send(String to, String subject, String text) {
		this.send(to, subject, text, false);
	}
	
	public void send(String to, String subject, String text, boolean html) {
		// Recipients are split on semicolons, so "a;b" gives two addresses; String.split drops
		// empty pieces left by a trailing separator.
		String[] tos = to.split(";");
		this.send(tos, subject, text, html);
	}

	public void send(String[] to, String subject, String text) {
		this.send(to, subject, text, false);
	}
	
	public void send(String[] to, String subject, String text, boolean html) {
		EcpMail mail = new EcpMail();
		mail.setTo(to);
		mail.setSubject(subject);
		mail.setText(text);
		mail.setHtml(html);
		send(mail);
	}

	@Override
	public void send(EcpMail mail) {
		EcpMail[] mails = { mail };
		ClassLoader origCL = null;
		try {
			// Sending runs with this class's loader as the thread context class loader, and the
			// finally block restores the earlier loader even when sending throws.
			origCL = changeCL(super.getClass().getClassLoader());
			send(mails);
		} finally {
			if (origCL != null) {
				changeCL(origCL);
			}
		}
	}

	private ClassLoader changeCL(ClassLoader cl) {
		// Returns the loader that was current before the switch so the caller can put it back.
		ClassLoader tcl = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(cl);
		return tcl;
	}

	public void send(EcpMail[] mails) {

		Object[] params = { mails };
		try {
			ClassUtil.createObject(this.getClass(),
					new Object[] { mailboxConfig });

			asynSend(mails);

		} catch (Exception e) {
			EcpRuntimeException exp = new EcpRuntimeException(
					"service.SmtpSender_SEND_FAIL", "邮件发送失败。", e,
					new Object[0]);
			exp.printStackTrace();
			throw exp;
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param mails
	 */
	public void asynSend(EcpMail[] mails) {
		Session session = null;
		// With auth on, the Session asks UcMailboxAuthenticator for credentials when connect()
		// logs in; without it the connection is made with no credentials.
		if (mailboxConfig.isAuth()) {
			UcMailboxAuthenticator authenticator=new UcMailboxAuthenticator(mailboxConfig);
			session = Session.getInstance(mailboxConfig.toProperties(),
					authenticator);
		} else {
			session = Session.getInstance(mailboxConfig.toProperties());
		}
		Transport transport = null;
		try {
			transport = session.getTransport("smtp");
			// One connection serves the whole batch; a failure on any mail ends the loop, so later
			// mails are not sent while earlier ones stay sent.
			transport.connect();
			EcpMail mail = null;
			Message message = null;
			for (int i = 0; i < mails.length; i++) {
				mail = mails[i];
				message = getMessage(mail, session);
				transport.sendMessage(message, message.getAllRecipients());
			}
			transport.close();
		} catch (Exception e) {
			EcpRuntimeException exp = new EcpRuntimeException(
					"service.SmtpSender_SEND_FAIL", "邮件发送失败。", e,
					new Object[0]);
			exp.printStackTrace();
			throw exp;
		} finally {
			// Closes a transport still connected after a failure; errors from this close are
			// ignored so the wrapped send exception is the one that propagates.
			if (transport != null && transport.isConnected()) {
				try {
					transport.close();
				} catch (MessagingException ignored) {
				}
			}
		}
	}

	private Message getMessage(EcpMail mail, Session session) throws Exception {

		Message message = new MimeMessage(session);// 创建新消息
		// The configured user name is also the From address, so it must parse as a mail address or
		// InternetAddress throws and the send fails.
		message.setFrom(new InternetAddress(mailboxConfig.getUser())); // 设置发信人
		message.setRecipients(Message.RecipientType.TO, toAddress(mail.getTo())); // 设置收信人
		if (mail.getCc() != null && mail.getCc().length > 0) {
			message.setRecipients(Message.RecipientType.CC,
					toAddress(mail.getCc()));
		}
		if (mail.getBcc() != null && mail.getBcc().length > 0) {
			message.setRecipients(Message.RecipientType.BCC,
					toAddress(mail.getBcc()));
		}
		message.setSubject(mail.getSubject()); // 设置主题
		MimeMultipart multipart = new MimeMultipart();
		// 邮件正文
		MimeBodyPart textBody = new MimeBodyPart();
		// HTML bodies carry the mail's encoding in their content type, while plain text goes
		// through setText, which chooses the charset itself.
		if(mail.isHtml()){
			textBody.setContent(mail.getText(), "text/html;charset="+mail.getEncoding());
		}else{
			textBody.setText(mail.getText());
		}
		multipart.addBodyPart(textBody);
		// 附件内容
		List attachment = mail.getAttachment();
		if (attachment != null && attachment.size() > 0) {
			Iterator iterator = mail.getAttachment().iterator();
			while (iterator.hasNext()) {
				// Each attachment element is cast to File, so a list holding any other type throws
				// ClassCastException and aborts the send.
				FileDataSource fds = new FileDataSource((File) iterator.next());	
				MimeBodyPart attachmentBody=getAttachmentBody(mail, fds);
				multipart.addBodyPart(attachmentBody);
			}
		}
		message.setContent(multipart); // 设置邮件内容
		return message;
	}

	/**
	 * 获取附件bodyPart
	 * 
	 * @param mail
	 * @param fds
	 * @return 附件bodyPart
	 * @throws Exception
	 */
	private MimeBodyPart getAttachmentBody(EcpMail mail, FileDataSource fds)
			throws Exception {
		MimeBodyPart attachmentBody=new MimeBodyPart();
		attachmentBody.setDataHandler(new DataHandler(fds));
		// The name is stored as a MIME encoded word, for example =?UTF-8?B?...?= when the mail's
		// encoding is UTF-8.
		attachmentBody.setFileName(encodeAttachmentFileName(fds.getName(), 
				mail.getEncoding()));
		if (LOG.isInfoEnabled()) {
			String fileName = attachmentBody.getFileName();
			StringBuilder sb = new StringBuilder("附件文件名编码前的名称：");
			sb.append(fds.getName())
					.append(",encoding=").append(mail.getEncoding())
					.append(",附件文件名编码后的名称：")
					.append(fileName);
			LOG.info(sb.toString());
		}
		return attachmentBody;
	}

	//校验收信人邮箱地址
	private Address[] toAddress(String[] recipients) throws AddressException {
		// One InternetAddress per entry, in the same order; any entry that fails to parse throws
		// AddressException, which asynSend turns into a send failure.
		Address[] addresses = new InternetAddress[recipients.length];
		for (int i = 0; i < recipients.length; i++) {
			addresses[i] = new InternetAddress(recipients[i]);
		}
		return addresses;
	}

	private String encodeAttachmentFileName(String originFileName,
			String encoding) throws UnsupportedEncodingException {
		// Base64-encodes the name's bytes in the given encoding inside =?charset?B?...?=; an
		// unknown encoding throws UnsupportedEncodingException.
		String fileName = "=?" + encoding + "?B?"
				+ EncodeUtil.encodeBytes(originFileName.getBytes(encoding))
				+ "?=".replaceAll("\r\n", "").replaceAll("\n", "")
				.replaceAll("\r", "");
		return fileName;
	}

}

/*
 * Starts a GreenMail SMTP server with one account and sets the ecp.mail.* system properties before
 * the application is started. Tests send an HTML mail with one attachment through MailService and
 * UcMailService. received() then polls GreenMail for the message with the expected subject. The
 * unsupported-protocol test builds both services directly with a pop3 MailboxConfig.
 */
package com.syrotro.ecp.test.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.syrotro.ecp.component.mail.service.MailService;
import com.syrotro.ecp.mapp.common.mail.UcMailService;
import com.syrotro.ecp.service.mail.EcpMail;
import com.syrotro.ecp.service.mail.MailboxConfig;
import com.syrotro.ecp.test.EcpTestApp;

/**
 * Mails with an attachment reach GreenMail from MailService (ecp.mail.* settings, sync and
 * async) and from UcMailService; an unsupported protocol is refused.
 */
public class MailTest {

	/**
	 * Shared by the server setup, the ecp.mail.port property and the Properties in
	 * ucMailServiceSendsFromGivenSettings.
	 */
	private static final int PORT = 18125;
	private static GreenMail greenMail;

	@BeforeClass
	public static void start() {
		greenMail = new GreenMail(new ServerSetup(PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// Arguments are address, login and password; the mail.* settings below log in with this
		// account.
		greenMail.setUser("sender@localhost", "sender@localhost", "secret");
		greenMail.start();
		// Set before EcpTestApp.start() is called in this class.
		System.setProperty("ecp.mail.host", "127.0.0.1");
		System.setProperty("ecp.mail.port", String.valueOf(PORT));
		System.setProperty("ecp.mail.username", "sender@localhost");
		System.setProperty("ecp.mail.password", "secret");
		EcpTestApp.start();
	}

	@AfterClass
	public static void stop() {
		greenMail.stop();
	}

	/**
	 * Each mail has the HTML body "<b>hi</b>", one attachment and reply-to "Ops Team"; the sync
	 * test expects that text as the From display name.
	 */
	private static EcpMail mail(String to, String subject, File attachment) {
		EcpMail mail = new EcpMail();
		mail.setTo(new String[] { to });
		mail.setSubject(subject);
		mail.setText("<b>hi</b>");
		mail.setHtml(true);
		mail.setReplyTo("Ops Team");
		mail.setAttachment(Collections.singletonList(attachment));
		return mail;
	}

	private static MimeMessage received(String subject) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 seconds, because the async send may deliver
		// later. The first message with a matching subject is returned, so each test uses its own
		// subject.
		for (int i = 0; i < 100; i++) {
			for (MimeMessage m : greenMail.getReceivedMessages()) {
				if (subject.equals(m.getSubject())) {
					return m;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no mail " + subject);
	}

	@Test
	public void mailServiceSendsSyncAndAsyncWithAttachment() throws Exception {
		File file = File.createTempFile("report", ".txt");
		Files.write(file.toPath(), "attached".getBytes(StandardCharsets.UTF_8));
		MailService service = EcpTestApp.start().getBean(MailService.class);

		// The sync mail must arrive as two parts, the HTML body first and the attachment named
		// after the temp file second. The From name is MIME-decoded before it is compared.
		service.getMailSender().syncSend(mail("a@localhost", "sync", file));
		MimeMessage sync = received("sync");
		assertEquals("a@localhost", sync.getAllRecipients()[0].toString());
		assertTrue(sync.getFrom()[0].toString().endsWith("<sender@localhost>"));
		assertEquals("Ops Team", MimeUtility.decodeText(sync.getFrom()[0].toString().replace(" <sender@localhost>", "")));
		Multipart parts = (Multipart) sync.getContent();
		assertEquals(2, parts.getCount());
		assertTrue(parts.getBodyPart(0).getContentType().startsWith("text/html"));
		assertEquals(file.getName(), MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));

		// send() is the async path; received() waits for it to arrive.
		service.getMailSender().send(mail("b@localhost", "async", file));
		assertEquals("b@localhost", received("async").getAllRecipients()[0].toString());
	}

	@Test
	public void ucMailServiceSendsFromGivenSettings() throws Exception {
		File file = File.createTempFile("ucmail", ".txt");
		Files.write(file.toPath(), "uc".getBytes(StandardCharsets.UTF_8));
		// UcMailService takes server and login from these Properties instead of ecp.mail.*, and
		// its From is the bare address with no display name.
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", "127.0.0.1");
		props.setProperty("mail.smtp.port", String.valueOf(PORT));
		props.setProperty("mail.smtp.auth", "true");
		props.setProperty("mail.user", "sender@localhost");
		props.setProperty("mail.password", "secret");
		UcMailService service = EcpTestApp.start().getBean(UcMailService.class);
		service.getMailSender(props).send(mail("c@localhost", "uc", file));
		MimeMessage uc = received("uc");
		assertEquals("sender@localhost", uc.getFrom()[0].toString());
		assertEquals(2, ((Multipart) uc.getContent()).getCount());
	}

	@Test
	public void unsupportedProtocolIsRefused() {
		// Both services must reject protocol pop3 with an IllegalArgumentException that names it;
		// fail() runs only if no exception is thrown.
		MailboxConfig config = new MailboxConfig();
		config.setProtocol("pop3");
		try {
			new MailService().getMailSender(config);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("pop3"));
		}
		try {
			new UcMailService().getMailSender(config);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("pop3"));
		}
	}
}

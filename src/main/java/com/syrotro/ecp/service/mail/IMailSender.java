package com.syrotro.ecp.service.mail;

/**
 * Sends mails through one mailbox. The send forms hand the work to a background thread;
 * syncSend and asynSend send on the calling thread.
 */
public interface IMailSender {

	/** Recipients separated by ";". */
	void send(String to, String subject, String text);

	void send(String to, String subject, String text, boolean html);

	void send(String[] to, String subject, String text);

	void send(String[] to, String subject, String text, boolean html);

	void send(EcpMail mail);

	void send(EcpMail[] mails);

	/** Sends the mails over one connection on the calling thread. */
	void asynSend(EcpMail[] mails);

	/** Sends one mail on the calling thread, so failures reach the caller. */
	default void syncSend(EcpMail mail) {
		asynSend(new EcpMail[] { mail });
	}
}

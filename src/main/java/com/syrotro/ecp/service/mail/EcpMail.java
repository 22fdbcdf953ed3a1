package com.syrotro.ecp.service.mail;

import java.io.File;
import java.util.List;

/**
 * One mail to send: recipients, subject, body (plain or HTML), reply-to nickname and file attachments.
 */
public class EcpMail {

	private String[] to;

	private String[] cc;

	private String[] bcc;

	private String subject;

	private String text;

	private boolean html;

	/** An address, or a nickname shown as "nick &lt;user&gt;" in front of the sending account. */
	private String replyTo;

	private List<File> attachment;

	/** Charset of an HTML body and of the encoded attachment names. */
	private String encoding = "UTF-8";

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public String[] getCc() {
		return cc;
	}

	public void setCc(String[] cc) {
		this.cc = cc;
	}

	public String[] getBcc() {
		return bcc;
	}

	public void setBcc(String[] bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isHtml() {
		return html;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public List<File> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<File> attachment) {
		this.attachment = attachment;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}

package com.yirong.ecm.client.webservice.common;

/**
 * Stand-in for the Yirong ECM web-service client's download result
 * (com.yirong.ecm.client.webservice.common.DownloadMessageInfo): the document bytes, a message and a success flag.
 */
public class DownloadMessageInfo {

	private byte[] datahandler;

	private String message;

	private boolean success;

	public byte[] getDatahandler() {
		return datahandler;
	}

	public void setDatahandler(byte[] datahandler) {
		this.datahandler = datahandler;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}

package com.syrotro.ecp.framework.rest.error;

/**
 * The error a REST call answers with: the HTTP status, an error code and a message.
 */
public class RestError {
	private int status;
	private String code;
	private String message;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

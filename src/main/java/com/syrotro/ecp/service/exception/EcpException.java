/*
 * A checked exception whose error code is set once at construction and is final; both constructors
 * pass the message and cause to Exception unchanged.
 */
package com.syrotro.ecp.service.exception;

/**
 * Checked platform exception carrying an error code.
 */
public class EcpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public EcpException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public EcpException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return this.errorCode;
	}
}

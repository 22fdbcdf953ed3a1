package com.syrotro.ecp.service.exception;

/**
 * Unchecked platform exception carrying an error code. A message given with parameters is
 * formatted with String.format, as in {@code ("E0212.0402", "配置项%s不能空", new Object[]{key})}.
 */
public class EcpRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public EcpRuntimeException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public EcpRuntimeException(String errorCode, String message, Object... messageParams) {
		super(format(message, messageParams));
		this.errorCode = errorCode;
	}

	public EcpRuntimeException(String errorCode, String message, Throwable cause, Object... messageParams) {
		super(format(message, messageParams), cause);
		this.errorCode = errorCode;
	}

	public EcpRuntimeException(String errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	/**
	 * Takes the code and message of a checked platform exception and keeps it as the cause.
	 */
	public EcpRuntimeException(EcpException cause) {
		super(cause.getMessage(), cause);
		this.errorCode = cause.getErrorCode();
	}

	public String getErrorCode() {
		return this.errorCode;
	}

	private static String format(String message, Object... messageParams) {
		if (message == null || messageParams == null || messageParams.length == 0) {
			return message;
		}
		return String.format(message, messageParams);
	}
}

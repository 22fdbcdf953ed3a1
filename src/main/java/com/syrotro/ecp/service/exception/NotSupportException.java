package com.syrotro.ecp.service.exception;

/**
 * Thrown where an operation is not supported.
 */
public class NotSupportException extends EcpRuntimeException {

	private static final long serialVersionUID = 1L;

	public NotSupportException() {
		super("NotSupport", "not supported");
	}
}

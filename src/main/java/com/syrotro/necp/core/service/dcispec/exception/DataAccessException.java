/*
 * Unchecked data-access error; each constructor only forwards its code, message, parameters and
 * cause to EcpRuntimeException.
 */
package com.syrotro.necp.core.service.dcispec.exception;

import com.syrotro.ecp.service.exception.EcpException;
import com.syrotro.ecp.service.exception.EcpRuntimeException;

public class DataAccessException extends EcpRuntimeException {

    private static final long serialVersionUID = 1L;

    public DataAccessException(EcpException cause) {
		super(cause);
	}

	/**
	 * The varargs parameters come last, so a call with only a code and a message resolves to the
	 * two-argument String constructor, not this one.
	 */
	public DataAccessException(String newerrorCode, String message, Object... messageParams) {
		super(newerrorCode, message, messageParams);
	}

	public DataAccessException(String newerrorCode, String message, Throwable cause,
			Object... messageParams) {
		super(newerrorCode, message, cause, messageParams);
	}

	public DataAccessException(String newerrorCode, String message) {
		super(newerrorCode, message);
	}

	public DataAccessException(String newerrorCode, Throwable cause) {
		super(newerrorCode, cause);
	}

}

package com.syrotro.ecp.service.dataaccess.exception;

import com.syrotro.ecp.service.exception.EcpRuntimeException;

/**
 * Data access failure. A single string is both the error code and the message (callers pass
 * codes such as "E0203.0001" or plain text); a wrapped cause gets the code "E0203.0000"
 * (undefined data access error).
 */
public class DataaccessException extends EcpRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Code of an undefined data access error.
	 */
	public static final String UNDEFINED_ERROR = "E0203.0000";

	public DataaccessException(String errorCode) {
		super(errorCode, errorCode);
	}

	public DataaccessException(String errorCode, String message) {
		super(errorCode, message);
	}

	public DataaccessException(Throwable cause) {
		super(UNDEFINED_ERROR, cause);
	}
}

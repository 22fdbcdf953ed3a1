package com.syrotro.ecp.service.dataaccess.exception;

/**
 * A data access call was given invalid parameters (code "E0203.0001", as for an invalid page or
 * an empty HQL).
 */
public class DataaccessParamCheckException extends DataaccessException {

	private static final long serialVersionUID = 1L;

	public DataaccessParamCheckException() {
		super("E0203.0001");
	}
}

/*
 * Wraps any Throwable under DataaccessException's undefined error code E0203.0000.
 */
package com.syrotro.ecp.service.dataaccess.exception;

/**
 * Reading entity mapping metadata failed.
 */
public class MetadataFetchException extends DataaccessException {

	private static final long serialVersionUID = 1L;

	public MetadataFetchException(Throwable cause) {
		super(cause);
	}
}

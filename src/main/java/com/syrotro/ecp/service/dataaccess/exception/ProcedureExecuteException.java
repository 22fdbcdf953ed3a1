/*
 * Wraps only a SQLException, passed as cause under DataaccessException's undefined error code
 * E0203.0000.
 */
package com.syrotro.ecp.service.dataaccess.exception;

import java.sql.SQLException;

/**
 * A stored procedure call failed.
 */
public class ProcedureExecuteException extends DataaccessException {

	private static final long serialVersionUID = 1L;

	public ProcedureExecuteException(SQLException cause) {
		super(cause);
	}
}

/*
 * Two-callback contract: onStart is handed a JDBC Connection, onEnd receives nothing.
 */
package com.syrotro.ecp.framework.transaction;

import java.sql.Connection;

public interface IJtaLocalTransactionEvent {

	public void onStart(Connection conn);
	
	public void onEnd();

}

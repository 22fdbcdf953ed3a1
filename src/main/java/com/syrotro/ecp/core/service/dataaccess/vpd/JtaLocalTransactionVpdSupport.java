/*
 * Connects JTA local transaction events to VPDCompIDSetter: each new transaction's connection gets
 * the context company id, and the end of the transaction clears the thread's VPD flag.
 */
package com.syrotro.ecp.core.service.dataaccess.vpd;

import com.syrotro.ecp.framework.transaction.IJtaLocalTransactionEvent;

import java.sql.Connection;

/**
 * jta事务的vpd处理
 * 
 *
 */
public class JtaLocalTransactionVpdSupport implements IJtaLocalTransactionEvent {
	
	@Override
	public void onStart(Connection connection) {
		VPDCompIDSetter.setLoginVPD(connection);
	}
	
	@Override
	public void onEnd() {
		VPDCompIDSetter.clear();
	}
}

package com.syrotro.necp.core.service.transaction;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * The user transaction JtaTransactionManagerExt installs when no real one is found: it does nothing
 * and reports no transaction.
 */
public class EmptyUserTransaction implements UserTransaction {

	@Override
	public void begin() {
	}

	@Override
	public void commit() {
	}

	@Override
	public int getStatus() {
		return Status.STATUS_NO_TRANSACTION;
	}

	@Override
	public void rollback() {
	}

	@Override
	public void setRollbackOnly() {
	}

	@Override
	public void setTransactionTimeout(int seconds) {
	}
}

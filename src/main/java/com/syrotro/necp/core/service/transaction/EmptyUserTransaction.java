package com.syrotro.necp.core.service.transaction;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * The user transaction JtaTransactionManagerExt installs when no real one is found: it enlists no
 * resource and does no work, and only keeps the status of the thread's transaction (active from begin
 * until commit or rollback), which JtaTransactionManager checks before it commits.
 */
public class EmptyUserTransaction implements UserTransaction {

	private static final ThreadLocal<Integer> STATUS = new ThreadLocal<Integer>();

	@Override
	public void begin() {
		STATUS.set(Status.STATUS_ACTIVE);
	}

	@Override
	public void commit() {
		STATUS.remove();
	}

	@Override
	public int getStatus() {
		Integer status = STATUS.get();
		return status == null ? Status.STATUS_NO_TRANSACTION : status;
	}

	@Override
	public void rollback() {
		STATUS.remove();
	}

	@Override
	public void setRollbackOnly() {
		STATUS.set(Status.STATUS_MARKED_ROLLBACK);
	}

	@Override
	public void setTransactionTimeout(int seconds) {
	}
}

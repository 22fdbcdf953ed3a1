package com.syrotro.necp.core.service.transaction;

import javax.transaction.InvalidTransactionException;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * The JTA transaction manager JtaTransactionManagerExt installs when no real one is given: it does
 * nothing and reports no transaction.
 */
public class EmptyTransactionManager implements TransactionManager {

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
	public Transaction getTransaction() {
		return null;
	}

	@Override
	public void resume(Transaction tobj) throws InvalidTransactionException {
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

	@Override
	public Transaction suspend() {
		return null;
	}
}

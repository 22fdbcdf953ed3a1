/*
 * Lets a TransactionTemplate take its transaction manager from two untyped properties. A
 * PlatformTransactionManager passed to setTransactionManagerExt wins over the
 * setTransactionManagerJta value in either setter order. Values that are not
 * PlatformTransactionManager instances are stored but not applied.
 */
package com.syrotro.necp.core.service.transaction;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class TransactionTemplateExt extends TransactionTemplate {

	private static final long serialVersionUID = -8698211801509540368L;
	
	private Object transactionManagerExt;
	private Object transactionManagerJta;
    /**
     * Set to true only when an Ext value that is a PlatformTransactionManager has been applied,
     * and never reset, so later Jta values are skipped.
     */
    private volatile boolean isSet = false;

    public Object getTransactionManagerExt() {
        return transactionManagerExt;
    }

    public void setTransactionManagerExt(Object transactionManagerExt) {
        this.transactionManagerExt = transactionManagerExt;

        if (this.transactionManagerExt instanceof PlatformTransactionManager) {
            super.setTransactionManager((PlatformTransactionManager) this.transactionManagerExt);
            isSet = true;
        }

    }

    public Object getTransactionManagerJta() {
        return transactionManagerJta;
    }

    public void setTransactionManagerJta(Object transactionManagerJta) {
        this.transactionManagerJta = transactionManagerJta;
        // If the Jta setter runs first, a later valid Ext value still overwrites it in
        // setTransactionManagerExt.
        if (!isSet) {
	        if (this.transactionManagerJta instanceof PlatformTransactionManager) {
	            super.setTransactionManager((PlatformTransactionManager) this.transactionManagerJta);
	        }
        }
    }

}

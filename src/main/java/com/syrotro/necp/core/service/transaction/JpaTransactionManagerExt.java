/*
 * Extends Spring's JPA transaction manager so that each transaction sets the VPD value through
 * VPDCompIDSetter once synchronization is prepared. The value is cleared after the parent's
 * completion cleanup, and begin passes through unchanged.
 */
package com.syrotro.necp.core.service.transaction;

import com.syrotro.ecp.core.service.dataaccess.vpd.VPDCompIDSetter;

import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionStatus;

/**
 * 扩展JPA事务管理器，用于处理组织ID等全局信息
 * @ClassName JpaTransactionManagerExt
 **/
public class JpaTransactionManagerExt
        extends JpaTransactionManager {
    private static final long serialVersionUID = 1835120828614591712L;

    @Override
    protected void doBegin(Object transaction, TransactionDefinition definition) {
        super.doBegin(transaction, definition);

    }

    @Override
    protected void prepareSynchronization(DefaultTransactionStatus status, TransactionDefinition definition) {
        super.prepareSynchronization(status, definition);
        VPDCompIDSetter.setLoginVPD();
    }

    @Override
    protected void doCleanupAfterCompletion(Object transaction) {
        // Calling super first means the parent has finished releasing the EntityManager before the
        // VPD value is removed.
        super.doCleanupAfterCompletion(transaction);
        VPDCompIDSetter.clear();
    }


}

/*
 * Lets the JTA transaction manager be wired from a property of any type. A javax
 * TransactionManager is used together with the bytetccUserTransaction bean; any other value
 * installs empty placeholder implementations of both. setTransactionManagerJta has to run before
 * afterPropertiesSet, which only delegates to the parent.
 */
package com.syrotro.necp.core.service.transaction;

import com.syrotro.necp.core.service.tool.SpringUtil;

import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.jta.JtaTransactionManager;

/**
 * 扩展JtaTransactionManager已支持延迟初始化
 * @ClassName JtaTransactionManagerExt
 **/
public class JtaTransactionManagerExt
        extends JtaTransactionManager {

    private static final long serialVersionUID = -2094900864655190848L;
    /**
     * Keeps the object as it was passed in, while the parent holds the cast form or a placeholder.
     */
    private Object transactionManagerJta;

    public Object getTransactionManagerJta() {
        return transactionManagerJta;
    }

    public void setTransactionManagerJta(Object transactionManagerJta) {
        this.transactionManagerJta = transactionManagerJta;

        if (this.transactionManagerJta instanceof TransactionManager) {
            super.setTransactionManager((TransactionManager) this.transactionManagerJta);

            try {
                // If the bean is absent or is not a UserTransaction, an empty UserTransaction is
                // installed in its place.
                Object obj = SpringUtil.getSpringBean("bytetccUserTransaction");
                if (obj != null && obj instanceof UserTransaction)
                    super.setUserTransaction((UserTransaction) obj);
                else
                    super.setUserTransaction(new EmptyUserTransaction());

            } catch (Throwable e) {
                super.setUserTransaction(new EmptyUserTransaction());
            }
        } else {
            // A null or non-TransactionManager value still leaves the parent with both a manager
            // and a UserTransaction set.
            super.setTransactionManager(new EmptyTransactionManager());
            super.setUserTransaction(new EmptyUserTransaction());
        }
    }

    @Override
    public void afterPropertiesSet() throws TransactionSystemException {
        super.afterPropertiesSet();
    }


}

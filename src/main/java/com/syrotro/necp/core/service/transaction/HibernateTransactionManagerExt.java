/*
 * Extends Spring's Hibernate transaction manager so that each transaction carries the VPD value
 * from VPDCompIDSetter. When an entityManagerFactory bean exists, JPA also shares the
 * transaction's Hibernate Session. prepareSynchronization sets the VPD value after the parent has
 * readied synchronization; for a new transaction it then binds an EntityManager that wraps the
 * Session bound by doBegin. doCleanupAfterCompletion clears the VPD value once the parent has
 * released its resources, so the value lasts from synchronization setup to cleanup.
 */
package com.syrotro.necp.core.service.transaction;

import com.syrotro.ecp.core.service.dataaccess.vpd.VPDCompIDSetter;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.necp.core.service.tool.SpringUtil;

import javax.persistence.EntityManager;

import org.hibernate.Session;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.orm.jpa.EntityManagerFactoryInfo;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.ResourceHolderSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 扩展Hibernate事务管理器，用于处理组织ID等全局信息
 * @ClassName HibernateTransactionManagerExt
 **/
public class HibernateTransactionManagerExt
        extends HibernateTransactionManager {
    private static final long serialVersionUID = -1456236279773828111L;

    /**
     * Passes through unchanged; the per-transaction work sits in prepareSynchronization, which
     * Spring calls after doBegin for a new transaction.
     */
    protected void doBegin(Object transaction, TransactionDefinition definition) {
        super.doBegin(transaction, definition);

    }

    protected void prepareSynchronization(DefaultTransactionStatus status, TransactionDefinition definition) {
        super.prepareSynchronization(status, definition);
        VPDCompIDSetter.setLoginVPD();
        // JPA repositories take the EntityManager bound for the EntityManagerFactory: a new
        // transaction binds one over its own Session, so that their writes commit with it. The
        // synchronization unbinds it on suspend and at completion.
        Object emf = SpringUtil.getSpringBean("entityManagerFactory");
        // isNewTransaction stops a joined inner transaction from replacing the outer binding, and
        // hasResource skips the step when an EntityManager is already bound for this factory.
        if (status.isNewTransaction() && emf != null && TransactionSynchronizationManager.isSynchronizationActive()
                && !TransactionSynchronizationManager.hasResource(emf)) {
            // The parent's doBegin binds a SessionHolder under getSessionFactory() for a new
            // transaction, so the holder is present when this cast runs.
            Session session = ((SessionHolder) TransactionSynchronizationManager.getResource(getSessionFactory())).getSession();
            // Hibernate 5.0 makes no EntityManager over a given Session: its own is replaced
            EntityManager em = ((EntityManagerFactoryInfo) emf).getNativeEntityManagerFactory().createEntityManager();
            ((Session) em.getDelegate()).close();
            // ClassUtil writes the field by its name, so this step depends on the EntityManager
            // implementation having a field called session.
            ClassUtil.setAttribute(em, "session", session);
            EntityManagerHolder holder = new EntityManagerHolder(em);
            // Marking the holder as synchronized tells Spring's JPA support that this
            // EntityManager already takes part in the transaction.
            holder.setSynchronizedWithTransaction(true);
            TransactionSynchronizationManager.bindResource(emf, holder);
            // The empty anonymous body is needed because ResourceHolderSynchronization is
            // abstract.
            TransactionSynchronizationManager.registerSynchronization(new ResourceHolderSynchronization<EntityManagerHolder, Object>(holder, emf) {
            });
        }
    }

    /**
     * The VPD value is cleared only after the parent has released the Session.
     */
    protected void doCleanupAfterCompletion(Object transaction) {
        super.doCleanupAfterCompletion(transaction);
        VPDCompIDSetter.clear();
    }


}

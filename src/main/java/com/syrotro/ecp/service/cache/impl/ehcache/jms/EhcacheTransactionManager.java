/*
 * Supplies Ehcache with a JTA transaction manager taken from the Spring bean named
 * transactionManager, fetched on first use and then kept for later calls. The register,
 * unregister, setProperties and init callbacks do nothing.
 */
package com.syrotro.ecp.service.cache.impl.ehcache.jms;

import com.syrotro.ecp.service.tool.OSGiUtil;

import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.ehcache.transaction.manager.TransactionManagerLookup;
import net.sf.ehcache.transaction.xa.EhcacheXAResource;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.jta.JtaTransactionManager;

/**
 * 事务管理
 * 
 *
 */
public class EhcacheTransactionManager implements TransactionManagerLookup {

	private transient javax.transaction.TransactionManager transactionManager;
	private final Lock lock = new ReentrantLock();

	public void register(EhcacheXAResource ehcacheXAResource) {
	}

	@Override
	public void setProperties(Properties properties) {
	}

	public void unregister(EhcacheXAResource ehcacheXAResource) {
	}

	@Override
	public javax.transaction.TransactionManager getTransactionManager() {
		// Double-checked with a lock so concurrent first calls do a single bean lookup; once the
		// field is set, later calls skip the lock.
		if (transactionManager == null) {
			lock.lock();
			try {
				if (transactionManager == null) {
					PlatformTransactionManager tm = (PlatformTransactionManager) OSGiUtil.getSpringBean("transactionManager");
					// Only a JtaTransactionManager exposes an underlying JTA manager; any other
					// bean type throws, and since the field stays null, each later call looks up
					// and throws again.
					if (tm instanceof JtaTransactionManager) {
						JtaTransactionManager jtaTransactionManager = (JtaTransactionManager) tm;
						transactionManager = jtaTransactionManager.getTransactionManager();
					} else {
						throw new RuntimeException("无可用的JTA事务");
					}
					return transactionManager;
				}
			} finally {
				lock.unlock();
			}
		}
		return transactionManager;
	}

	@Override
	public void init() {
	}

	@Override
	public void register(EhcacheXAResource resource, boolean forRecovery) {
	}

	@Override
	public void unregister(EhcacheXAResource resource, boolean forRecovery) {
	}

}

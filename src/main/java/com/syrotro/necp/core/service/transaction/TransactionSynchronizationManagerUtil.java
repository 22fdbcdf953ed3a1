/*
 * Keeps a per-thread copy of transaction synchronizations, keyed by the hash code of the Hibernate
 * Session behind the bound EntityManager, so they can be registered again on that Session later.
 * registerSynchronization records a synchronization and registers it with Spring, and
 * bindSynchronization registers again every one recorded for the current Session. Both do nothing
 * unless hibernate.clearSynchronization is set to something other than its default of true. As a
 * filter round handler, before clears the copy and unbinds any EntityManagerFactory and DataSource
 * resources left on the thread, and after clears the copy again.
 */
package com.syrotro.necp.core.service.transaction;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.filter.IProxyFilterRoundHandler;
import com.syrotro.ecp.framework.spring.SpringContextHolder;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.NamedThreadLocal;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;

public class TransactionSynchronizationManagerUtil implements IProxyFilterRoundHandler{

	private static final Logger logger = LoggerFactory.getLogger(TransactionSynchronizationManagerUtil.class);
	
	/**
	 * Maps a Session hash code to its synchronizations; the LinkedHashSet keeps registration order
	 * and ignores a second add of the same object.
	 */
	private static final ThreadLocal<Map<Integer,Set<TransactionSynchronization>>> synchronizations = new NamedThreadLocal<Map<Integer,Set<TransactionSynchronization>>>("Transaction synchronizations copy");

    public static void registerSynchronization(TransactionSynchronization synchronization) throws IllegalStateException {
    	// The default is true, so a missing property also skips the whole method.
    	String hibernateClearSynchronization = ServerProps.getProperty("hibernate.clearSynchronization", "true");
    	if("true".equals(hibernateClearSynchronization)){
    		logger.info("hibernate.clearSynchronization=true not execute TransactionSynchronizationManagerUtil.registerSynchronization()");
    		return;
    	}
    	logger.info("execute TransactionSynchronizationManagerUtil.registerSynchronization");
    	
    	Object entityManagerFactory = getEntityManagerFactory();
    	Object value = TransactionSynchronizationManager.getResource(entityManagerFactory);
    	// instanceof is false for null too, so without a bound EntityManagerHolder there is no
    	// Session to key on and only an error is logged.
    	if(value!=null&&(value instanceof EntityManagerHolder)) {
    		Assert.notNull(synchronization, "TransactionSynchronization must not be null");
            EntityManager em = ((EntityManagerHolder)value).getEntityManager();
            Session currentSession = em.unwrap(Session.class);
            // Only the hash code is stored, so the map holds no reference to the Session, and
            // Sessions with equal hash codes share one set.
            int code = currentSession.hashCode();
            Map<Integer,Set<TransactionSynchronization>> synchMap = synchronizations.get();
            if(synchMap==null) {
            	synchMap = new ConcurrentHashMap<Integer,Set<TransactionSynchronization>>();
            	synchronizations.set(synchMap);
            	// The map is created once per thread and lives until before or after removes it.
            	synchMap = synchronizations.get();
            }
            
            Set<TransactionSynchronization> synchs = synchMap.get(code);
            if(synchs==null){
            	synchMap.put(code, new LinkedHashSet<TransactionSynchronization>());
            	synchs = synchMap.get(code); 
            }
            synchs.add(synchronization);
            // The copy is recorded before Spring's call, which throws IllegalStateException if
            // synchronization is not active.
            TransactionSynchronizationManager.registerSynchronization(synchronization);
    	}else {
    		logger.error("registerSynchronization fail, current request not transaction");
    	}
    }
    
    
    /**
     * Registers again, in their first-added order, the synchronizations recorded for the Session
     * now bound. It returns silently, with no log, when no holder is bound or nothing was recorded
     * for that Session.
     */
    public static void bindSynchronization() {
    	String hibernateClearSynchronization = ServerProps.getProperty("hibernate.clearSynchronization", "true");
    	if("true".equals(hibernateClearSynchronization)){
    		logger.info("hibernate.clearSynchronization=true not execute TransactionSynchronizationManagerUtil.bindSynchronization()");
    		return;
    	}
    	
    	Object entityManagerFactory = getEntityManagerFactory();
    	Object value = TransactionSynchronizationManager.getResource(entityManagerFactory);
    	if(value!=null&&(value instanceof EntityManagerHolder)) {
    		
            EntityManager em = ((EntityManagerHolder)value).getEntityManager();
            Session currentSession = em.unwrap(Session.class);
            int code = currentSession.hashCode();
            Map<Integer,Set<TransactionSynchronization>> synchMap = synchronizations.get();
            if(synchMap==null) {
            	return;
            }            
            Set<TransactionSynchronization> synchs = synchMap.get(code);
            if(synchs==null){
            	return; 
            }
            for(TransactionSynchronization synchronization : synchs){
            	TransactionSynchronizationManager.registerSynchronization(synchronization);
            }           
    	}
    }
    
    
    @Override
    public boolean enabled() {
    	// Returns true unconditionally; the property check lives in the two static methods, not
    	// here.
    	return true;
    }
    
	@Override
	public void before(ServletRequest request, ServletResponse response, FilterChain filterChain) {
		try {
			
	    	// Clearing first drops anything left on this thread by earlier work before the request
	    	// runs.
	    	synchronizations.remove();
	        Object entityManagerFactory = getEntityManagerFactory();
	        if (entityManagerFactory != null)
	                TransactionSynchronizationManager.unbindResourceIfPossible(getEntityManagerFactory());
	        
	
	        Object dataSource = getDataSource();
	        if (dataSource != null) {
	        	TransactionSynchronizationManager.unbindResourceIfPossible(dataSource);
	        }
	        if(logger.isInfoEnabled())
	        	logger.info("execute tx resource transtionManger and dataSoure clear");
		}catch (Exception e) {
			// Any Exception, such as getBean failing on a missing bean, is logged by its message
			// only, and the request still proceeds.
			logger.error("execute tx resource transtionManger and dataSoure clear error:"+e.getMessage());
		}
	}

	@Override
	public void after(ServletRequest request, ServletResponse response, FilterChain filterChain) {
		// Only the copy is cleared here; any bound resources are left for before to remove.
		synchronizations.remove();
	}	
	
	
	/**
	 * Returns null only when no ApplicationContext is held; a context without the bean makes
	 * getBean throw instead.
	 */
	private static Object getEntityManagerFactory() {
		ApplicationContext applicatonContext =SpringContextHolder.INSTANCE.getApplicationContext();
        if (applicatonContext != null) {
            return applicatonContext.getBean("entityManagerFactory");
        }
		return null;
	}
	
	private static Object getDataSource() {
		ApplicationContext applicatonContext =SpringContextHolder.INSTANCE.getApplicationContext();
        if (applicatonContext != null) {
            return applicatonContext.getBean("dataSource");
        }
		return null;
	}

}

/*
 * Spring factory bean that chooses which transaction manager to expose. getObject first returns
 * the injected JTA manager when its inner transactionManager field holds a class whose name
 * contains bytetcc. Otherwise the transaction.mode system property selects JTA, Hibernate or, by
 * default, JPA. For Hibernate and JPA it tries to create an extension class by name and falls back
 * to the stock Spring manager, then wires in the injected factory and initialises it. getObject
 * therefore relies on the setters having run first.
 */
package com.syrotro.ecp.framework.transaction;

import com.syrotro.ecp.framework.util.ClassUtil;

import javax.persistence.EntityManagerFactory;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

public class TransactionManagerFactoryBean implements FactoryBean<Object> {

	private final static String HIBERNATE_EXT_CLASS = "com.syrotro.necp.core.service.transaction.HibernateTransactionManagerExt";
	
	private final static String JPA_EXT_CLASS = "com.syrotro.necp.core.service.transaction.JpaTransactionManagerExt";
	
	private SessionFactory sessionFactory;
	
	private Object jtaTransactionManager;
	
	private EntityManagerFactory entityManagerFactory;

	/**
	 * Any failure while loading or casting the extension class yields a plain
	 * HibernateTransactionManager instead, including a class that is not a
	 * HibernateTransactionManager subclass.
	 */
	private HibernateTransactionManager getHibernateTransactionManager() {
		try {
			HibernateTransactionManager hibernateExt = (HibernateTransactionManager)ClassUtil.createObject(HIBERNATE_EXT_CLASS);
			if(hibernateExt != null) {
				return hibernateExt;
			}
			return new HibernateTransactionManager();
		} catch (Throwable e) {
			return new HibernateTransactionManager();
		}
	}
	
	private JpaTransactionManager getJpaTransactionManager() {
		try {
			JpaTransactionManager jpaExt = (JpaTransactionManager)ClassUtil.createObject(JPA_EXT_CLASS);
			if(jpaExt != null) {
				return jpaExt;
			}
			return new JpaTransactionManager();
		} catch (Throwable e) {
			return new JpaTransactionManager();
		}
	}
	
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	public void setJtaTransactionManager(Object jtaTransactionManager) {
		this.jtaTransactionManager = jtaTransactionManager;
	}

	public void setEntityManagerFactory(EntityManagerFactory entityManagerFactory) {
		this.entityManagerFactory = entityManagerFactory;
	}

	@Override
	public Object getObject() throws Exception {
		try {
			// Any throwable from this reflective lookup is swallowed, so selection falls through
			// to the system property.
			Object innerTransactionManager = ClassUtil.getFieldValue(this.jtaTransactionManager, "transactionManager");
			if(innerTransactionManager != null && innerTransactionManager.getClass().getName().contains("bytetcc")) {
				return this.jtaTransactionManager;
			}
		} catch (Throwable e) {
		}
		
		String mode = System.getProperty("transaction.mode");
		// Mode jta without an injected JTA manager falls through to the JPA default. An unset
		// property (null) also ends there, because equalsIgnoreCase called on a literal accepts
		// null.
		if("jta".equalsIgnoreCase(mode) && this.jtaTransactionManager != null) {
			return this.jtaTransactionManager;
		}
		
		if("hibernate".equalsIgnoreCase(mode)) {
			HibernateTransactionManager tm = getHibernateTransactionManager();
			tm.setSessionFactory(this.sessionFactory);
			tm.afterPropertiesSet();
			
			return tm;
		}
		
		JpaTransactionManager jtm = getJpaTransactionManager();
		jtm.setEntityManagerFactory(this.entityManagerFactory);
		jtm.afterPropertiesSet();
		
		return jtm;
	}

	@Override
	public Class<PlatformTransactionManager> getObjectType() {
		return PlatformTransactionManager.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

}

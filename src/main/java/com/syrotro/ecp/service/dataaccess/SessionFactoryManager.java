package com.syrotro.ecp.service.dataaccess;

import com.syrotro.ecp.service.tool.OSGiUtil;

import javax.persistence.EntityManagerFactory;

import org.hibernate.SessionFactory;

/**
 * Gives the application's Hibernate SessionFactory: the one behind the Spring bean
 * "entityManagerFactory", into which the data access layer merges its hbm mappings.
 */
public enum SessionFactoryManager {

	INSTANCE;

	private static final String ENTITY_MANAGER_FACTORY = "entityManagerFactory";

	private volatile SessionFactory factory;

	public SessionFactory getFactory() {
		if (factory == null) {
			EntityManagerFactory emf = (EntityManagerFactory) OSGiUtil.getSpringBean(ENTITY_MANAGER_FACTORY);
			factory = emf.unwrap(SessionFactory.class);
		}
		return factory;
	}
}

/*
 * Declares how callers get the Hibernate SessionFactory, re-register mappings by entity class or
 * by names or mapping lists read through an IHbmLoader, and check whether an entity is loaded.
 */
package com.syrotro.ecp.core.service.dataaccess.dynamic;

import com.syrotro.ecp.core.service.dataaccess.hbm.IHbmLoader;

import org.hibernate.SessionFactory;

/** 
 * 主要用于动态刷新注册HBM
 */

public interface ISessionFactory {
	 public SessionFactory getSessionFactory();
	 public void refreshHBM(Class<?> entityClass);
	 public void refreshHBM(IHbmLoader hbmLoader, String... entityNames);
	 public void forceRefreshHBM(IHbmLoader hbmLoader, String... hbmList);
	 public boolean entityHasLoaded(String entityName);
}

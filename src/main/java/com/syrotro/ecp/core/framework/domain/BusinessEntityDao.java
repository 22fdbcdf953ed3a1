/*
 * EntityDAO whose entity name is fixed at construction and returned by getEntityName.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.service.dataaccess.EntityDAO;
import com.syrotro.ecp.service.model.IBusinessObject;

/**
 * 显示指定业务entity对应的名称
 * 
 *
 */
public class BusinessEntityDao<BO extends IBusinessObject> extends EntityDAO<BO>{

	private String entityName;
	/**
	 * Protected, so instances come from subclasses or this package, as DomainUtil does.
	 */
	protected BusinessEntityDao(String newEntityName){
		entityName = newEntityName;
	}
	@Override
	protected String getEntityName() {
		return entityName;
	}
}

/*
 * Factory for generic domain contexts and roles. Each context factory either wraps a role the
 * caller supplies or builds a default one from a business-object class, and each default role uses
 * EmptyBusinessAction and a DAO named after the class's fully qualified name.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.AbstractBusinessObject;
import com.syrotro.ecp.service.dataaccess.IEntityDAO;
import com.syrotro.ecp.service.tool.IEcpToolLogic;

public final class DomainUtil implements IEcpToolLogic{

	private DomainUtil(){
		
	}
	
	public static <BO extends AbstractBusinessObject,R extends IGenDomainRole<BO>> IGenDomainContext<BO,R> createGenDomainContex(R newRole){
		GenDomainContext<BO,R> context = new GenDomainContext<BO,R>();
		context.setGenDomainRole(newRole);
		return context;
	}
	
	public static <BO extends AbstractBusinessObject,R extends IGenDomainRole<BO>> IGenDomainContext<BO,R> createGenDomainContex(Class<BO> boCls){
		GenDomainContext<BO,R> context = new GenDomainContext<BO,R>();
		// The cast to R is unchecked and erased, so an R that the built GenDomainRole does not
		// satisfy fails later at use, not here.
		R role = (R)createGenDomainRole(boCls);
		context.setGenDomainRole(role);
		return context;
	}

	/**
	 * 通过领域模型实体对象的Class直接创建一个默认的领域角色类。
	 * 内置了默认的业务操作类，定义此方法主要是方便应用层开发领域实体类时快捷使用。
	 * @param boCls
	 */
	public static <BO extends AbstractBusinessObject> IGenDomainRole<BO> createGenDomainRole(Class<BO> boCls){
		GenDomainRole<BO,EmptyBusinessAction<BO>> role = new GenDomainRole<BO,EmptyBusinessAction<BO>>(boCls);
		// The entity name is boCls.getName(), e.g. "com.example.Order" for a class Order in
		// package com.example.
		IEntityDAO<BO> newEntityDao = new BusinessEntityDao<BO>(boCls.getName());
		role.setEntityDao(newEntityDao);
		return role;
	}

	public static <BO extends AbstractBusinessObject,R extends IGenDomainQueryRole<BO>> IGenDomainQueryContext<BO,R> createGenDomainQueryContex(R newQueryRole){
		GenDomainQueryContext<BO,R> queryContext = new GenDomainQueryContext<BO,R>();
		queryContext.setGenDomainQueryRole(newQueryRole);
		return queryContext;
	}
	
	public static <BO extends AbstractBusinessObject,R extends IGenDomainQueryRole<BO>> IGenDomainQueryContext<BO,R> createGenDomainQueryContex(Class<BO> boCls){
		GenDomainQueryContext<BO,R> queryContext = new GenDomainQueryContext<BO,R>();
		// Same unchecked cast as for the domain role; a mismatch shows up at first use.
		R queryRole = (R)createGenDomainQueryRole(boCls);
		queryContext.setGenDomainQueryRole(queryRole);
		return queryContext;
	}

	/**
	 * 通过领域模型实体对象的Class直接创建一个默认的领域查询角色类。
	 * 内置了默认的业务操作类，定义此方法主要是方便应用层开发领域实体类时快捷使用。
	 * @param boCls
	 */
	public static <BO extends AbstractBusinessObject> IGenDomainQueryRole<BO> createGenDomainQueryRole(Class<BO> boCls){
		GenDomainQueryRole<BO,EmptyBusinessAction<BO>> queryRole = new GenDomainQueryRole<BO,EmptyBusinessAction<BO>>(boCls);
		// The query DAO is named the same way as the role's entity DAO.
		IGenDomainQueryDao<BO> newEntityDao = new GenDomainQueryDao<BO>(boCls.getName());
		queryRole.setEntityDao(newEntityDao);
		return queryRole;
	}

}

/*
 * Serves as a transactional query front end over a query role of type R: every query method takes
 * an IEcpDataContext, forwards its other arguments to the role and returns the role's result
 * unchanged. The role must be set through setGeneralQueryRole before any query, since each method
 * dereferences it. Only findPropertyByKey, findByPropertyKeys, findListByFilter and
 * findListByFilterWithOption pass the context on to the role; the rest drop it. Spring's
 * @Transactional on the class applies a transaction to the public methods when they are called
 * through a Spring proxy.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DisplayModel;
import com.syrotro.ecp.core.framework.model.FilterModel;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.model.PageComplexValueObject;

import java.io.Serializable;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 查询上下文
 *
 * @param <VO> 值对象类型
 * @param <R> 查询角色类型
 */
@Transactional
public class GeneralQueryContext<VO extends AbstractValueObject, R extends IGeneralQueryRole<VO>> implements IGeneralQueryContext<VO> {
	
	/**
	 * 查询角色
	 */
	private R generalQueryRole;

	/**
	 * 设置查询角色
	 * 
	 * @param newgeneralQueryRole 需要设置的查询角色。
	 */
	public void setGeneralQueryRole(final R newgeneralQueryRole) {
	    // A single role is shared by all calls; replacing it affects every later query on this
	    // instance.
	    generalQueryRole = newgeneralQueryRole;
	}
	
	/**
	 * 获得查询角色
	 * 
	 * @return 查询角色。
	 */
	public R getGeneralQueryRole() {
	    // Returns null until setGeneralQueryRole has run, and every query method below goes
	    // through this getter.
	    return this.generalQueryRole;
	}
	
	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#find(com.syrotro.ecp.core.framework.context.IEcpDataContext, java.io.Serializable)
	 */
	@Override
	@Context
	public VO find(IEcpDataContext context, Serializable key) {
		// Single-record lookup by key; only the key reaches the role and the context is not passed
		// on.
		return getGeneralQueryRole().find(key);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findByExample(com.syrotro.ecp.core.framework.context.IEcpDataContext, com.syrotro.ecp.core.framework.model.AbstractValueObject, int, int)
	 */
	@Override
	@Context
	public List<VO> findByExample(IEcpDataContext context, VO example, int page, int pageSize) {
		// page and pageSize go to the role unchanged, so their base and limits are whatever the
		// role uses.
		return getGeneralQueryRole().findByExample(example,page,pageSize);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findByKey(com.syrotro.ecp.core.framework.context.IEcpDataContext, com.syrotro.ecp.core.framework.model.AbstractValueObject)
	 */
	@Override
	@Context
	public VO findByKey(IEcpDataContext context, VO keyVO) {
		// Looks up by a value object instead of a Serializable key; the context is dropped.
		return getGeneralQueryRole().findByKey(keyVO);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findWithOption(com.syrotro.ecp.core.framework.context.IEcpDataContext, java.io.Serializable, com.syrotro.ecp.core.framework.model.FindOption)
	 */
	@Override
	@Context
	public ComplexValueObject<VO> findWithOption(IEcpDataContext context, Serializable key, FindOption option) {
		// Returns the role's ComplexValueObject as is, with the FindOption passed through
		// untouched.
		return getGeneralQueryRole().findWithOption(key,option);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findByExampleWithOption(com.syrotro.ecp.core.framework.context.IEcpDataContext, com.syrotro.ecp.core.framework.model.AbstractValueObject, int, int, com.syrotro.ecp.core.framework.model.FindOption)
	 */
	@Override
	@Context
	public ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext context, VO example, int page, int pageSize, FindOption option) {
		// Paged example search with options; example, page, pageSize and option are forwarded in
		// that order.
		return getGeneralQueryRole().findByExampleWithOption(example, page, pageSize, option);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findByKeyWithOption(com.syrotro.ecp.core.framework.context.IEcpDataContext, com.syrotro.ecp.core.framework.model.AbstractValueObject, com.syrotro.ecp.core.framework.model.FindOption)
	 */
	@Override
	@Context
	public ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext context, VO keyVO, FindOption option) {
		return getGeneralQueryRole().findByKeyWithOption(keyVO, option);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findListByPageWithCondition(com.syrotro.ecp.core.framework.context.IEcpDataContext, java.util.List, int, int)
	 */
	@Override
	@Context
	public List<VO> findListByPageWithCondition(IEcpDataContext context, List<ItemCondition> conditions, int pageIndex, int pageSize) {
		// The ItemCondition list is handed to the role untouched; turning the conditions into a
		// query is left to the role.
		return getGeneralQueryRole().findListByPageWithCondition(conditions, pageIndex, pageSize);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findListByPageWithConditionOption(com.syrotro.ecp.core.framework.context.IEcpDataContext, java.util.List, int, int, com.syrotro.ecp.core.framework.model.FindOption)
	 */
	@Override
	@Context
	public ComplexValueObject<List<VO>> findListByPageWithConditionOption(IEcpDataContext context, List<ItemCondition> conditions, int pageIndex,
			int pageSize, FindOption option) {
		// Same call as findListByPageWithCondition but with the FindOption forwarded and a
		// ComplexValueObject returned.
		return getGeneralQueryRole().findListByPageWithConditionOption(conditions, pageIndex, pageSize, option);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findDisplayModel(com.syrotro.ecp.core.framework.context.IEcpDataContext, java.util.List)
	 */
	@Override
	@Context
	public List<DisplayModel> findDisplayModel(IEcpDataContext context, List<Serializable> idList) {
		// Passes the id list to the role and returns its DisplayModel list; the context is not
		// used.
		return getGeneralQueryRole().findDisplayModel(idList);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findPropertyByKey(com.syrotro.ecp.core.framework.context.IEcpDataContext, com.syrotro.ecp.core.framework.model.AbstractValueObject, java.lang.String, int, int, com.syrotro.ecp.core.framework.model.FindOption)
	 */
	@Override
	@Context
	public List<Object> findPropertyByKey(IEcpDataContext context, VO keyVO, String propertyName,
			int pageIndex, int pageSize, FindOption option) {
		// One of the four methods that forward the context, which goes first in the role call
		// ahead of the other arguments.
		return getGeneralQueryRole().findPropertyByKey(context, keyVO, propertyName, pageIndex, pageSize, option);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findByPropertyKeys(com.syrotro.ecp.core.framework.context.IEcpDataContext, java.lang.String, java.util.List)
	 */
	@Override
	@Context
	public List<VO> findByPropertyKeys(IEcpDataContext context,String propertyName,List<? extends Serializable> keys){
		// Forwards the context together with the property name and the key list.
		return getGeneralQueryRole().findByPropertyKeys(context, propertyName, keys);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findListByFilter(com.syrotro.ecp.core.framework.context.IEcpDataContext, com.syrotro.ecp.core.framework.model.FilterModel, int, int)
	 */
	@Override
	@Context
	public List<VO> findListByFilter(IEcpDataContext context, FilterModel filter, int pageIndex, int pageSize) {
		// Passes the context and the FilterModel on; paging is left to the role.
		return getGeneralQueryRole().findListByFilter(context, filter, pageIndex, pageSize);
	}

	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findListByFilterWithOption(com.syrotro.ecp.core.framework.context.IEcpDataContext, com.syrotro.ecp.core.framework.model.FilterModel, int, int, com.syrotro.ecp.core.framework.model.FindOption)
	 */
	@Override
	@Context
	public PageComplexValueObject<List<VO>> findListByFilterWithOption(IEcpDataContext context, FilterModel filter, int pageIndex,
			int pageSize, FindOption option) {
		// Returns a PageComplexValueObject from the role, with context, filter, paging and option
		// all forwarded.
		return getGeneralQueryRole().findListByFilterWithOption(context, filter, pageIndex, pageSize, option);
	}
	
	/*  (non-Javadoc)
	 * @see com.syrotro.ecp.core.framework.domain.IGeneralQueryContext#findByPrimaryKeys(com.syrotro.ecp.core.framework.context.IEcpDataContext, java.util.List)
	 */
	@Override
	@Context
	public List<VO> findByPrimaryKeys(IEcpDataContext context, List<Serializable> primaryKeys) {
		// Primary-key batch lookup; unlike findByPropertyKeys the context is dropped here.
		return getGeneralQueryRole().findByPrimaryKeys(primaryKeys);
	}

}

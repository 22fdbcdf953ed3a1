/*
 * Declares the transactional domain context for typed writes. Its operations and return types
 * match IGeneralBizRole, but it has no getVOClass. Every method carries @Context.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.service.model.IValueObject;

import java.io.Serializable;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Under Spring's default rules a runtime exception rolls back the whole call. When no outer
 * transaction exists, addList, updateList or saveList therefore fails as one unit rather than item
 * by item.
 */
@Transactional
public interface IGeneralContext<VO extends IValueObject> extends IDoMainContext{
	
	/**
	 * 
	 * @param context
	 */
	@Context
	public void add(IEcpDataContext context, VO vo);
	
	/**
	 * 
	 * @param context
	 */
	@Context
	public void addList(IEcpDataContext context, List<VO> voList);
	
	/**
	 * 
	 * @param context
	 */
	@Context
	public int update(IEcpDataContext context, VO vo);
	/**
	 * 
	 * @param context
	 */
	@Context
	public int updateList(IEcpDataContext context, List<VO> voList);
	/**
	 * 
	 * @param context
	 */
	@Context
	public int delete(IEcpDataContext context, VO vo);
	
	/**
	 * Deletes by key alone, with the entity fixed by the VO type, and returns an int like update
	 * and delete.
	 */
	@Context
	public int deleteByKey(IEcpDataContext context, Serializable key);
	/**
	 * 
	 * @param context VO
	 */
	@Context
	public int deleteList(IEcpDataContext context, List<VO> voList);
	
	/***
	 * 
	 * @param context
	 */
	@Context
	public void save(IEcpDataContext context, VO vo);
	
	/**
	 * 列表保存
	 * @param context
	 * @param voList
	 */
	@Context
	public void saveList(IEcpDataContext context, List<VO> voList);
	
	@Context
	public VO findOrNew(IEcpDataContext context, Serializable key);
	
	@Context
	public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context, Serializable key,  FindOption option);
}

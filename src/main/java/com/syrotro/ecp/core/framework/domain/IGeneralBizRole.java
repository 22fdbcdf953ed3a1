/*
 * Declares the typed write role for value objects: add, update, delete and save for a single VO or
 * a list, delete by bare key, and find-or-create. update, delete and their list and key forms
 * return an int, while add and save return nothing.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.service.model.IValueObject;

import java.io.Serializable;
import java.util.List;

public interface IGeneralBizRole<VO extends IValueObject> extends IRole{

    /**
     * 获得class
     */
    Class<VO> getVOClass();
    
	/**
	 * 
	 * @param context
	 */
    public void add(IEcpDataContext context, VO vo);
	
	/**
	 * 
	 * @param context
	 */
    public void addList(IEcpDataContext context, List<VO> voList);
	
	/**
	 * 
	 * @param context
	 */
    public int update(IEcpDataContext context, VO vo);
	/**
	 * 
	 * @param context
	 */
    public int updateList(IEcpDataContext context, List<VO> voList);
	/**
	 * 
	 * @param context
	 */
    public int delete(IEcpDataContext context, VO vo);
	
	/**
	 * No domain or entity name is passed, so the target entity follows from the VO type alone.
	 */
	public int deleteByKey(IEcpDataContext context, Serializable key);
	
	/**
	 * 
	 * @param context VO
	 */
    public int deleteList(IEcpDataContext context, List<VO> voList);
	
	/**
	 * 
	 * @param context
	 */
    public void save(IEcpDataContext context, VO vo);
	
	/**
	 * 列表保存
	 * @param context
	 * @param voList
	 */
	public void saveList(IEcpDataContext context, List<VO> voList);
	
	/**
	 * Returns the VO found for key or a new one; findOrNewWithOption wraps that result in
	 * ComplexValueObject.
	 */
	public VO findOrNew(IEcpDataContext context, Serializable key);
	
	public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context, Serializable key,  FindOption option);
}

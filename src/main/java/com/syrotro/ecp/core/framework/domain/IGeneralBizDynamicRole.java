/*
 * Declares the write side for dynamic models. It covers add, update, delete and save for a single
 * VO or a list, delete by key within a named domain and entity, and find-or-create lookups. Every
 * write method carries @Context, while getVOClass, findOrNew, findOrNewWithOption and
 * findAllWithPremission do not.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IDynamicModel;

import java.io.Serializable;
import java.util.List;

/**
 * All write methods return void, so callers get no affected-row counts back. getVOClass exposes
 * the concrete VO class the role works with. findAllWithPremission takes no context and orders
 * entityName before domainName.
 */
public interface IGeneralBizDynamicRole<VO extends IDynamicModel> extends IRole{
    
    /**
     * 获取动态VO class
     * @return
     */
    Class<VO> getVOClass();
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
    public void update(IEcpDataContext context, VO vo);
    /**
     * 
     * @param context
     */
    @Context
    public void updateList(IEcpDataContext context, List<VO> voList);
    /**
     * 
     * @param context
     */
    @Context
    public void delete(IEcpDataContext context, VO vo);
    /**
     * 
     * @param context
     */
    @Context
    public void deleteList(IEcpDataContext context, List<VO> voList);
    
    /**
     * 根据主键
     * @param entityName
     * @param key
     */
    @Context
    public void deleteByKey(IEcpDataContext context, String domainName, String entityName, Serializable key);
    
    
    /**
     * 存在则更新，不存在则添加
     * @param context
     * @param vo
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
    
    //*******************************************************************
    
    public VO findOrNew(IEcpDataContext context, String domainName, String entityName, Serializable key);
        
    /**
     * Does the same lookup as findOrNew, but passes a FindOption through and returns the VO
     * wrapped in ComplexValueObject.
     */
    public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context,String domainName, String entityName, Serializable key,  FindOption option);
    
    /**
     * 查询所有数据
     * @param entityName
     * @param pageNo
     * @param pageSize
     * @return
     */
    List<VO> findAllWithPremission(String entityName, String domainName, int pageNo, int pageSize);
}

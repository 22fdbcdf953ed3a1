/*
 * Declares the transactional domain context for typed value-object queries. It covers lookups by
 * key or example, paged condition and filter queries, property-value lookups and display models.
 * The entity is fixed by the VO type, so no method takes a domain or entity name. The signatures
 * match IGeneralBizQueryRole except findAllWithPremission, which this context lacks.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DisplayModel;
import com.syrotro.ecp.core.framework.model.FilterModel;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.model.PageComplexValueObject;
import com.syrotro.ecp.service.model.IValueObject;

import java.io.Serializable;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface IGeneralBizQueryContext<VO extends IValueObject> extends IDoMainContext{
	
	
    /**
     * Looks up by a bare key; findByKey takes the lookup values from an example VO instead.
     */
    public VO find(IEcpDataContext context, Serializable key);
    
    /**
     * pageNo and pageSize page the matches of example into a plain list.
     */
    public List<VO> findByExample(IEcpDataContext context, VO example,int pageNo, int pageSize);
    
    public VO findByKey(IEcpDataContext context, VO example);
    
    
    /**
     * Like the other WithOption methods, this wraps the result in ComplexValueObject and takes the
     * FindOption last.
     */
    public ComplexValueObject<VO> findWithOption(IEcpDataContext context, Serializable key, FindOption option); 
    
    
    public ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext context, VO example,int pageNo, int pageSize, FindOption option);
    
    public ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext context, VO example, FindOption option);
    
    //******************************************************************
    /**
     * 自定义条件查询
     * @param conditions
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<VO> findListByPageWithCondition(IEcpDataContext context, List<ItemCondition> conditions,int pageNo, int pageSize);
    
    /**
     * 自定义条件查询(当需要联带查询主表的某张子表的值时使用，如查询工作流)
     * @param context
     * @param conditions
     * @param pageNo
     * @param pageSize
     * @param option
     * @return
     */
    public ComplexValueObject<List<VO>> findListByPageWithConditionOption(IEcpDataContext context, List<ItemCondition> conditions,int pageNo, int pageSize, FindOption option);
    
    /**
     * 获取联查显示的字段信息，封装为通用的显示MODEL
     * @param context
     * @param keys
     * @return
     */
    public List<DisplayModel> findDisplayModel(IEcpDataContext context, List<Serializable> keys);
    
    /**
     * 查询指定VO中属性集合中的值集合
     * @param example
     * @return
     */
    <V extends IValueObject> List<V> findPropertyByKey(IEcpDataContext context, VO example,String propertyName,int pageNo,int pageSize, FindOption option);
    
    /**
     * 根据VO domainName entityName 设置在prop 中的属性值，propertyKeys来获取列表
     * @param propertyName
     * @param propertyKeys
     * @return
     */
    List<VO> findByPropertyKeys(IEcpDataContext context,String propertyName,List<? extends Serializable> propertyKeys);
    
    /**
     * 根据过滤model去查询对应的entity
     * @param context
     * @param filterModel
     * @param currentPage
     * @param pageSize
     * @return
     */
    List<VO> findListByFilter(IEcpDataContext context,FilterModel filterModel,int currentPage,int pageSize);
    
    /**
     * Unlike findListByFilter, this returns PageComplexValueObject rather than a bare list, and it
     * names the page index currentPage instead of pageNo.
     */
    PageComplexValueObject<List<VO>> findListByFilterWithOption(IEcpDataContext context,FilterModel filterModel,int currentPage,int pageSize, FindOption option);
}

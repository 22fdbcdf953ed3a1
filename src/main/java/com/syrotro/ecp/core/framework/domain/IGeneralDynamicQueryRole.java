/*
 * Declares the role-level reads for dynamic models named at run time by domain and entity. It
 * covers lookups by key or example, paged condition queries, display models and counts. Its
 * methods match IGeneralDynamicQueryContext one for one, and IGeneralBizDynamicQueryRole adds
 * findAllWithPremission to the same set.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DisplayModel;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IDynamicModel;
import com.syrotro.ecp.core.framework.model.ItemCondition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IGeneralDynamicQueryRole<VO extends IDynamicModel> extends IRole{
    
    @Context
    public VO find(IEcpDataContext context,String domainName, String entityName, Serializable key);
    
    /**
     * pageNo and pageSize page the matches of example into a plain list.
     */
    @Context
    public List<VO> findByExample(IEcpDataContext context, String domainName, String entityName, VO example,int pageNo, int pageSize);
    
    /**
     * Unlike find, the lookup values come from an example VO, and one VO is returned.
     */
    public VO findByKey(IEcpDataContext context, String domainName, String entityName, VO example);
    
    /**
     * Wraps the result in ComplexValueObject and takes the FindOption last, as
     * findByExampleWithOption and findByKeyWithOption also do.
     */
    public ComplexValueObject<VO> findWithOption(IEcpDataContext context, String domainName, String entityName, Serializable key, FindOption option); 
    
    public ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext context, String domainName, String entityName, VO example,int pageNo, int pageSize, FindOption option);
    
    public ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext context, String domainName, String entityName, VO example, FindOption option);
    
    //******************************************************************
    
	/**
	 * 自定义条件查询
	 * @param context
	 * @param domainName
	 * @param entityName
	 * @param conditions 查询条件
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
    public List<VO> findListByPageWithCondition(IEcpDataContext context, String domainName, String entityName,List<ItemCondition> conditions, int pageNo, int pageSize);
    
    /**
     * 自定义条件查询(当需要联带查询主表的某张子表的值时使用，如查询工作流)
     * @param context
     * @param domainName
     * @param entityName
     * @param conditions 查询条件
     * @param pageNo
     * @param pageSize
     * @param option 是否关联某子表
     * @return
     */
    public ComplexValueObject<List<VO>> findListByPageWithConditionOption(IEcpDataContext context, String domainName, String entityName,List<ItemCondition> conditions, int pageNo, int pageSize, FindOption option); 
    

   /**
    * 获取联查显示的字段信息，封装为通用的显示MODEL
    * @param domainName
    * @param entityName
    * @param keys
    * @return
    */
   public List<DisplayModel> findDisplayModel(IEcpDataContext context, String domainName, String entityName,List<Serializable> keys);
   
    
    
    /**
     * 获取条件查询数量
     * @param filter
     * @return
     */
    public int  findNumberByFilter(IEcpDataContext context,String domainName,String entityName,Map<String,Object> filter);
}

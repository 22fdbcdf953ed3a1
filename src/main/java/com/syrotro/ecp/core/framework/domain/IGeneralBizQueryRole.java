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

public interface IGeneralBizQueryRole<VO extends IValueObject> extends IRole{
	
    
    /**
     * Bound to one VO type, so no domain or entity name is passed.
     */
    public VO find(IEcpDataContext context, Serializable key);
    
    public List<VO> findByExample(IEcpDataContext context, VO example,int pageNo,int pageSize);
    
    /**
     * Returns one VO matched from an example, where findByExample returns a paged list.
     */
    public VO findByKey(IEcpDataContext context, VO example);
    
    /**
     * WithOption twins add a FindOption and wrap the result in a ComplexValueObject.
     */
    public ComplexValueObject<VO> findWithOption(IEcpDataContext context, Serializable key, FindOption option); 

    /**
     * 
     * @param context
     * @param example
     * @param pageNo
     * @param pageSize
     * @param option
     * @return
     */
    public ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext context, VO example, int pageNo,int pageSize, FindOption option);
    
    public ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext context, VO example, FindOption option);
    
    //******************************************************************
    /**
     * 自定义条件查询
     * @param conditions
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<VO> findListByPageWithCondition(IEcpDataContext context, List<ItemCondition> conditions,int pageNo,int pageSize);
    
    /**
     * 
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
     * Paging here is currentPage and pageSize, not pageNo. The result is a PageComplexValueObject
     * rather than the ComplexValueObject the other WithOption lookups return.
     */
    PageComplexValueObject<List<VO>> findListByFilterWithOption(IEcpDataContext context,FilterModel filterModel,int currentPage,int pageSize, FindOption option);
    
    /**
     * 查询所有数据
     * @param entityName
     * @param pageNo
     * @param pageSize
     * @return
     */
    List<VO> findAllWithPremission(String entityName, int pageNo, int pageSize);
}

package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.RoleBehavior;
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

/**
 * 同IGeneralContextQueryRole，通用查询角色，该角色主要由IGeneralQueryContext实现类来使用。它提供了领域实体的查询功能。
 * @param <VO> ECP值对对象
 * 
 */
public interface  IGeneralQueryRole<VO extends IValueObject> extends IRole {

	/**
	 * 通过关键字来获取值对对象
	 * @param primaryKey 主键
	 * @return	获得的值对对象实例
	 */
	@RoleBehavior
	 public VO find(Serializable primaryKey);
	
	/**
	 * Matches IGeneralQueryContext.findByExample without the leading IEcpDataContext. The example
	 * supplies the property values to match, and pageNo and pageSize select the page.
	 */
	@RoleBehavior
	 public List<VO> findByExample(VO example,int pageNo,int pageSize);
	
	/**
	 * 通过值对的关键字属性来获取对应的值对
	 * @param domainVo PO持久化对象类型
	 * @return 获得的值对对象实例
	 */
	@RoleBehavior
	 public VO findByKey(VO domainVo);
	
	/**
	 * 频程序读取的相关信息，包括数据集信息。客户端的逻辑执行状态等
	 * @param primaryKey
	 * @param findOption
	 * @return
	 */
	@RoleBehavior
	 public ComplexValueObject<VO> findWithOption(Serializable primaryKey,FindOption findOption);
	
	/**
	 * Option form of findByExample. It returns a ComplexValueObject wrapping the list rather than
	 * the bare list, so callers read the list from the wrapper.
	 */
	@RoleBehavior
    public ComplexValueObject<List<VO>> findByExampleWithOption(VO example, int pageNo, int pageSize,FindOption findOption);
	
	/**
     * 目前该方法无其它参数，先整齐。待需要时再补充内容
     * @param example
     * @param findOption
     * @return
     */
    @RoleBehavior
    public  ComplexValueObject<VO> findByKeyWithOption(VO example, FindOption findOption);
    
	/**
	 * <li>说明：查询指定条件的分页版
	 * @param conditionList 查询条件
	 * @param pageNo 当前页值
	 * @param pageSize 每页显示多少页
	 * @return List<VO> 返回要查询的实体 
	 */
	@RoleBehavior
	 public List<VO> findListByPageWithCondition(List<ItemCondition> conditionList,int pageNo,int pageSize);
	
	/**
     * <li>说明：查询指定条件的分页版
     * @param conditionList 查询条件
     * @param pageNo    当前页值
     * @param pageSize  每页显示多少页
     * @param findOption 查询选项
     * @return      根据选项要显示的实体，其它信息载体
     */
	@RoleBehavior
    public ComplexValueObject<List<VO>> findListByPageWithConditionOption(List<ItemCondition> conditionList,int pageNo,int pageSize,FindOption findOption);
    
    /**
     * <li>说明：返回输入的一个或多个主键所代表的显示对象
     * @param keyList 一个或多个主键
     * @return   显示对象list集合
     */
	@RoleBehavior
    public List<DisplayModel> findDisplayModel(List<Serializable> keyList);
    
    /**
     * 
     * <li>说明：查询相应的属性名值的集合列表
     * @param context 数据上下文
     * @param vo
     * @param propertyName 属性名称
     * @param pageNo 当前页数
     * @param pagesize 页大小
     * @param findOption 查询参数
     * @return
     * List<Object>
     */
	@RoleBehavior
	List<Object> findPropertyByKey(IEcpDataContext context,VO vo,String propertyName,int pageNo,int pagesize,FindOption findOption);

    /**
     * 
     * <li>说明：通过传入属性名和该属性名所对应的值集合，来获得相应的实体集合对象
     * @param context 数据上下文
     * @param propertyName 属性名
     * @param keys 相应属性名所包含的值集合
     * @return 满足条件的实体集合对象集合
     */
	@RoleBehavior
    List<VO> findByPropertyKeys(IEcpDataContext context, String propertyName, List<? extends Serializable> keys);

    /**
     * 
     * <li>说明：仅通过条件返回所有的数据列表
     * @param context 上下文
     * @param filterModel 查询条件
     * @param pageNo 页标
     * @param pageSize 页大小
     * @return
     * List<VO>
     */
	@RoleBehavior
    List<VO> findListByFilter(IEcpDataContext context, FilterModel filterModel, int pageNo,
            int pageSize);

    
    /**
     * Unlike find, findByExample and the other methods above, which drop the context, this method
     * and the property and filter lookups still take an IEcpDataContext first. The rest of its
     * signature matches the method of the same name in IGeneralQueryContext. It returns a
     * PageComplexValueObject instead of the plain list that findListByFilter gives.
     */
    @RoleBehavior
    PageComplexValueObject<List<VO>> findListByFilterWithOption(IEcpDataContext context, FilterModel filterModel, int pageNo,
            int pageSize, FindOption findOption);
    
    /**
     * 通过主键获得对应的VO值对对象的集合
     * @param primaryKey 主键集合
     * @return 获得的VO值对对象的集合
     */
    @RoleBehavior
    List<VO> findByPrimaryKeys(List<Serializable> primaryKey);

    /**
     * 
     * <li>说明：查询所有有权限的对象
     * @param fvmd5code
     * @param pageNo
     * @param pageSize
     * @return
     * List<VO>
     */
	@RoleBehavior
    List<VO> findAllWithPremission(String fvmd5code, int pageNo, int pageSize);

	
}

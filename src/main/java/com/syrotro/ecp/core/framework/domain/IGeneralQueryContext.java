package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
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

/**
 * 通用基础查询上下文对象
 * @param <VO> ECP值对对象
 * 
 */
@Transactional
public interface IGeneralQueryContext<VO extends IValueObject> extends IDoMainContext {
	/**
	 * 通过过主键获得对象
	 * @param context 数据上下文
	 * @param primaryKey 主键
	 * @return 获得的对象实例
	 */
	@Context
	public VO find(IEcpDataContext context, Serializable primaryKey);

	/**
	 * 通过对象实例
	 * @param context 数据上下文
	 * @param example 例子对象（包含参数信息，例如，名称，账号，名称等等）
	 * @param pageNo 页号
	 * @param pageSize 页尺寸
	 * @return 获得的结果集合列表
	 */
	@Context
	public List<VO> findByExample(IEcpDataContext context, VO example,int pageNo,int pageSize);

	/**
	 * 通过主健得到PO对象随找到的PO对象填充Map类型参数
	 * @param context 数据上下文，系统级参数
	 * @param domainVo  comment entity
	 * @return
	 */
	@Context
	public VO findByKey(IEcpDataContext context, VO domainVo);

	/**
	 * 通过主键，频程序读取的相关信息，包括数据集信息。客户端的逻辑执行状态等
	 * @param context
	 * @param primaryKey
	 * @param findOption
	 * @return
	 */
    @Context
	public ComplexValueObject<VO> findWithOption(IEcpDataContext context,Serializable primaryKey,FindOption findOption);
	
    /**
     * 目前该方法无其它参数，先整齐。待需要时再补充内容
     * @param context
     * @param example
     * @param pageNo
     * @param pageSize
     * @param findOption
     * @return
     */
    @Context
    public ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext context, VO example, int pageNo, int pageSize,FindOption findOption);
    
	/**
     * 目前该方法无其它参数，先整齐。待需要时再补充内容
     * @param context
     * @param example
     * @param findOption
     * @return
     */
    @Context
    public ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext context, VO example, FindOption findOption);
    
	/**
	 * <li>说明：物理分页查询
	 * @param context
	 * @param conditionList 查询条件
	 * @param pageNo  当前页值
	 * @param pageSize  每页显示多少页
	 * @return List<VO> 返回要查询的实体集合列表 
	 */
    @Context
    public List<VO> findListByPageWithCondition(IEcpDataContext context, List<ItemCondition> conditionList, int pageNo, int pageSize);
    
    /**
     * <li>说明：物理分页查询
     * @param context
     * @param conditionList 查询条件
     * @param pageNo    当前页值
     * @param pageSize  每页显示多少页
     * @param findOption 查询选项
     * @return      根据选项要显示的实体，其它信息载体 
     */
    @Context
    public ComplexValueObject<List<VO>> findListByPageWithConditionOption(IEcpDataContext context, List<ItemCondition> conditionList, int pageNo, int pageSize, FindOption findOption);
    
    /**
     * <li>说明：返回输入的一个或多个主键所代表的显示对象
     * @param context 数据上下文
     * @param keyList 一个或多个主键
     * @return   显示对象list集合
     */
    @Context
    public List<DisplayModel> findDisplayModel(IEcpDataContext context, List<Serializable> keyList);
    
    /**
     * 
     * <li>说明：查询相应的属性名值的集合列表
     * @param context
     * @param example
     * @param propertyName 属性名称
     * @param pageNo 当前页数
     * @param pagesize 页大小
     * @param findOption 查询参数
     * @return
     * List<Object>
     */
    @Context
    List<Object> findPropertyByKey(IEcpDataContext context,VO example,String propertyName,int pageNo,int pagesize,FindOption findOption);

    /**
     * 
     * <li>说明：通过传入属性名和该属性名所对应的值集合，来获得相应的实体集合对象
     * @param context 数据上下文
     * @param propertyName 属性名
     * @param keys 相应属性名所包含的值集合
     * @return 满足条件的实体集合对象集合
     */
    @Context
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
    @Context
    List<VO> findListByFilter(IEcpDataContext context, FilterModel filterModel, int pageNo,
            int pageSize);
    
    @Context
    PageComplexValueObject<List<VO>> findListByFilterWithOption(IEcpDataContext context, FilterModel filterModel, int pageNo,
            int pageSize, FindOption findOption);
    /**
     * 通过主键获得对应的VO值对对象的集合
     * @param context 数据上下文
     * @param primaryKey 主键集合
     * @return 获得的VO值对对象的集合
     */
    @Context
    List<VO> findByPrimaryKeys(IEcpDataContext context, List<Serializable> primaryKey);

}

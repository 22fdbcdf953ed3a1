package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FilterModel;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.model.PageComplexValueObject;
import com.syrotro.ecp.service.model.IBusinessObject;

import java.io.Serializable;
import java.util.List;

/**
 * 查询行为 
 * <br>类描述：定义查询角色行为
 */
public interface IGenDomainQueryRole<BO extends IBusinessObject> extends IRole {

	
	/**
	 * 查找一个PO对象
	 * @param id  实体id
	 * @return
	 */
	BO find(IEcpDataContext dataContext, Serializable id) ;

	/**
	 * 查询实体列表
	 * @param example 查询模板，该实体对象的字段将作为查询条件，可以是对象里面的级联实体
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	List<BO> findByExample(IEcpDataContext dataContext, BO example,int pageIndex,int pageSize) ;
	
	/**
	 * 自定义查找字段，一般用于key不是唯一id的情况
	 * @param example 查询模板，该实体对象的字段将作为查询条件，可以是对象里面的级联实体
	 * @return
	 */
	BO findByKey(IEcpDataContext dataContext, BO example);
	
	/**
	 * 通过id查询实体并能添加排序规则
	 * @param id实体id
	 * @param option 查询选项
	 * @return
	 */
	ComplexValueObject<BO> findWithOption(IEcpDataContext dataContext, Serializable id,FindOption option);

	/**
	 * 查询实体列表
	 * @param dataContext 数据上下文
	 * @param example 实体对象
	 * @param pageIndex 开始页
	 * @param pageSize 页大小
	 * @param option 查询选项
	 * @return
	 */
	ComplexValueObject<List<BO>> findByExampleWithOption(IEcpDataContext dataContext, BO example,int pageIndex,int pageSize,FindOption option) ;
	
	/**
	 * 度自定义查找key进行查询并设置查询选项
	 * @param dataContext
	 * @param example 查询列表数据
	 * @param option
	 * @return
	 */
	ComplexValueObject<BO> findByKeyWithOption(IEcpDataContext dataContext, BO example,FindOption option);
	
	/**
	 * 根据查询条件分页查询数据
	 * @param dataContext
	 * @param sqlItemConditions
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	 List<BO> findListByPageWithCondition(IEcpDataContext dataContext, List<ItemCondition> sqlItemConditions,int pageIndex,int pageSize);
	 
	/**
	 *	 根据查询条件分页查询数据并能添加排序规则
	 * @param dataContext
	 * @param sqlItemConditions
	 * @param pageIndex
	 * @param pageSize
	 * @param option
	 * @return
	 */
	 ComplexValueObject<List<BO>> findListByPageWithConditionOption(IEcpDataContext dataContext, List<ItemCondition> sqlItemConditions,int pageIndex,int pageSize,FindOption option);
	 
	 /**
	  * 给定主实体和关联实体属性名称，然后查询主实体实体被关联的属性列表
	  * @param dataContext 数据上下文
	  * @param main 主实体
	  * @param propertyName 关联属性名
	  * @param pageIndex 分页起始索引
	  * @param pageSize 分页集合大小
	  * @param option 查询选项
	  * @return
	  */
	<V extends IBusinessObject> List<V> findPropertyByKey(IEcpDataContext dataContext,BO main,String propertyName,int pageIndex,int pageSize,FindOption option);

	 /**
	  * 给定主实体和关联实体属性名称，然后查询主实体实体被关联的属性列表
	  * @param dataContext 数据上下文
	  * @param propertyName 关联属性名
	  * @param ids PO主键ID
	  * @return
	  */
	List<BO> findByPropertyKeys(IEcpDataContext dataContext,String propertyName, List<? extends Serializable> ids);
		
	/**
	 * 以hql过滤条件查询列表
	 * @param dataContext
	 * @param filter
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	List<BO> findListByFilter(IEcpDataContext dataContext, FilterModel filter, int pageIndex, int pageSize);		
	
	/**
	 * 以hql过滤条件查询并返回额外信息
	 * @param dataContext
	 * @param filter
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	PageComplexValueObject<List<BO>> findListByFilterWithOption(IEcpDataContext dataContext, FilterModel filter, int pageIndex, int pageSize, FindOption option);
	
	
	/**
	 * 带权限的查询
	 * @param hql
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	List<BO> findAllWithPremission(String hql, int pageIndex, int pageSize);
}

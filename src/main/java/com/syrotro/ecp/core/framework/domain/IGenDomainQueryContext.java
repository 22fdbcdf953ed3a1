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

import org.springframework.transaction.annotation.Transactional;

/**
 * 查询上下文 
 * <br>类描述：用于调用Dao查询接口
 */
@Transactional
public interface IGenDomainQueryContext<BO extends IBusinessObject,R extends IGenDomainQueryRole<BO>> extends IDoMainContext{

	/**
	 * 查找一个聚合根，查找键为唯一id
	 * @param id
	 * @return
	 */
	BO find(IEcpDataContext dataContext, Serializable id);
	/**
	 * 通过举例查找列表
	 * @param dataContext
	 * @param example
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	List<BO> findByExample(IEcpDataContext dataContext, BO example,int pageIndex,int pageSize);
	
	/**
	 * 自定义查找字段，一般用于key不是唯一id的情况
	 * @param dataContext
	 * @param example
	 * @return
	 */
	BO findByKey(IEcpDataContext dataContext, BO example);
	
	/**
	 * 以唯一id查找一个聚合根
	 * @param id
	 * @param option
	 * @return
	 */
	ComplexValueObject<BO> findWithOption(IEcpDataContext dataContext, Serializable id,FindOption option);

	/**
	 * 通过举例查找列表
	 * @param dataContext
	 * @param example
	 * @param pageIndex
	 * @param pageSize
	 * @param option
	 * @return
	 */
	ComplexValueObject<List<BO>> findByExampleWithOption(IEcpDataContext dataContext, BO example,int pageIndex,int pageSize,FindOption option);
	
	
	/**
	 * 度自定义查找key进行查询并设置查询选项
	 * @param dataContext
	 * @param example 查询列表数据
	 * @param option
	 * @return
	 */
	ComplexValueObject<BO> findByKeyWithOption(IEcpDataContext dataContext, BO example,FindOption option);
	
	/**
	 * 按照条件查找列表
	 * @param dataContext
	 * @param conditions
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	List<BO> findListByPageWithCondition(IEcpDataContext dataContext, List<ItemCondition> conditions,int pageIndex,int pageSize) ;

	/**
	 * 以实体查找列表
	 * @param dataContext
	 * @param conditions
	 * @param pageIndex
	 * @param pageSize
	 * @param option
	 * @return
	 */
	ComplexValueObject<List<BO>> findListByPageWithConditionOption(IEcpDataContext dataContext,List<ItemCondition> conditions,int pageIndex,int pageSize,FindOption option);
	
	/**
	 * 以实体查找列表
	 * @param dataContext
	 * @param example
	 * @param propertyName
	 * @param pageIndex
	 * @param pageSize
	 * @param option
	 * @return
	 */
	<B extends IBusinessObject> List<B> findPropertyByKey(IEcpDataContext dataContext,BO example,String propertyName,int pageIndex,int pageSize,FindOption option);

	 /**
	  * 以po实体查找列表
	  * @param dataContext
	  * @param propertyName
	  * @param ids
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
}

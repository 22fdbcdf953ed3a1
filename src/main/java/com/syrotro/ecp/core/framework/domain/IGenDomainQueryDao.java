package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.service.dataaccess.IEntityDAO;
import com.syrotro.ecp.service.model.IBusinessObject;

import java.util.List;
import java.util.Map;

/**
 * 查询Dao
 * <br>类描述：领域实体查询接口
 */
public interface IGenDomainQueryDao<BO extends IBusinessObject> extends IEntityDAO<BO> {
	/**
	 * 获取当前Class
	 */
	Class<BO> getBOClass();
	
	/**
	 * 根据hql条件分页查询列表
	 * @param hql
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	List<BO> findListByPageWithCondition(String hql, int pageIndex, int pageSize);
	/**
	 * 根据查询模板进行列表查询
	 * @param queryOption
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	List<BO> findListByPageWithCondition(QueryOption queryOption,int pageIndex, int pageSize);

	/**
	 * 根据hql条件分页查询列表
	 * @param hql
	 * @param pageIndex
	 * @param pageSize
	 * @param option
	 * @return
	 */
	List<BO> findListByPageWithConditionOption(String hql, int pageIndex, int pageSize, FindOption option);
	/**
	 * 根据查询模板进行列表查询
	 * @param queryOption
	 * @param pageIndex
	 * @param pageSize
	 * @param option
	 * @return
	 */
	List<BO> findListByPageWithConditionOption(QueryOption queryOption, int pageIndex, int pageSize, FindOption option);

	/**
	 * 根据查询hql条件进行查询
	 * @param hql
	 * @param propertyName属性名称
	 * @param params 参数列表
	 * @param valueType 值类型
	 * @param pageIndex
	 * @param pageSize
	 * @param option
	 * @return
	 */
	<T> List<T> findPropertyByKey(String hql,String propertyName,Map<String,Object> params,Class<T> valueType, int pageIndex, int pageSize, FindOption option);
	/**
	 * 根据查询hql条件进行查询
	 * @param businessFilters条件列表
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	List<BO> findListByFilter(Map<String, Object> businessFilters, int pageIndex, int pageSize);
	/**
	 * 根据查询hql条件查询数量
	 * @param businessFilters条件列表
	 * @return 数据数量
	 */
	int findCountByCondition(Map<String, Object> businessFilters);
	/**
	 * 根据查询hql条件进行查询
	 * @param hql
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	List<BO> findAllWithPremission(String hql, int pageIndex, int pageSize);


}

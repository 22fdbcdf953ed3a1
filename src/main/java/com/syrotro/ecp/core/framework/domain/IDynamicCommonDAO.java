package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Dao;
import com.syrotro.ecp.service.dataaccess.IDao;
import com.syrotro.ecp.service.entity.CommonDynamicEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 动态模型模板的dao
 */
@Dao
public interface IDynamicCommonDAO extends IDao {

	/**
	 * 增加一个实体
	 * @param entity
	 */
	public void add(CommonDynamicEntity entity);
	
	/**
	 * 增加多个实体对象
	 * @param entity
	 */
	public void addAll(List<CommonDynamicEntity> entity);
	
	/**
	 * 更新一个实体
	 * @param entity
	 */
	public void update(CommonDynamicEntity entity);
	
	/**
	 * 更新多个实体对象
	 * @param entity
	 */
	public void updateAll(List<CommonDynamicEntity> entity);
	
	/**
	 * 删除一个实体
	 * @param entity 
	 */
	public void delete(CommonDynamicEntity entity);
	
	/**
	 * 删除多个实体对象
	 * @param entity 
	 */
	public void deleteAll(List<CommonDynamicEntity> entity);
	
	/**
	 * 删除一个实体对象
	 * @param entityName
	 * @param id
	 */
	public void deleteByKey(String modelCode, String entityName, Serializable id);
	
	/**
	 * 通过多条件删除数据
	 * @param entityName
	 * @param keyMap
	 */
	public void deleteByKeyMap(String modelCode, String entityName, Map<String, Object> keyMap);
	
	/**
	 * 查找实体对象
	 * @param entityName 实体名
	 * @param id 数据主键
	 * @return entity 返回实体对象
	 */
	public CommonDynamicEntity find(String modelCode, String entityName, Serializable id);
	
	/**
	 * 通过多查询条件查询对象
	 * @param entityName
	 * @param keyMap
	 * @return 返回实体对象
	 */
	public CommonDynamicEntity findByKeyMap(String modelCode, String entityName, Map<String, Object> keyMap);
	
	/**
	 * 查询实体对象列表
	 * @param entityName
	 * @param pageIndex
	 * @param pageSize
	 * @return 返回实体对象列表
	 */
	public List<CommonDynamicEntity> findAll(String modelCode, String entityName, int pageIndex, int pageSize);
	
	/**
	 * 通过多条件查询列表
	 * @param entityName
	 * @param example
	 * @param pageIndex
	 * @param pageSize
	 * @return 返回实体对象列表
	 */
	public List<CommonDynamicEntity> findByExample(String modelCode,String entityName,CommonDynamicEntity example, int pageIndex, int pageSize);
	
	/**
	 * 通过hql进行条件过滤查询
	 * @param entityName
	 * @param hql
	 * @param pageIndex
	 * @param pageSize
	 * @return 返回实体对象列表
	 */
	public List<CommonDynamicEntity> findByFilters(String modelCode, String entityName, String hql, int pageIndex, int pageSize);
	
	
	
}

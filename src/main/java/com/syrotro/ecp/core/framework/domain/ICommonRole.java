package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.RoleBehavior;
import com.syrotro.ecp.service.entity.AbstractEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ICommonRole<T extends AbstractEntity> extends IRole {


	/**
	 * 添加数据到数据库中
	 *
	 * @param entity --实例对象
	 */
	@RoleBehavior
	void add(T entity);

	/**
	 * 添加数据到数据库中
	 *
	 * @param entities --实例对象列表
	 */
	@RoleBehavior
	void add(Collection<T> entities);


	/**
	 * 修改业务实例对象
	 *
	 * @param entity --实例对象
	 */
	@RoleBehavior
	void update(final T entity);

	/**
	 * 修改业务实例对象集合
	 *
	 * @param entities --实例集合
	 */
	@RoleBehavior
	void update(final Collection<T> entities);

	/**
	 * 删除实例对象。
	 *
	 * @param entity
	 *            持久化实例数据
	 */
	@RoleBehavior
	void delete(final T entity);

	/**
	 * 删除持久化实例数据。
	 *
	 * @param entities
	 *            持久化实例集合
	 */
	@RoleBehavior
	void delete(final Collection<T> entities);


	/**
	 * 根据key删除持久化实例数据
	 *
	 * @param key --实例数据主键值
	 */
	@RoleBehavior
	void delete(Serializable key);


	/**
	 * 根据keyMap删除持久化实例
	 *
	 * @param keyMap --主键参数
	 */
	@RoleBehavior
	void delete(Map<String, Object> keyMap);


	/**
	 * 按照主键值查询持久化对象
	 *
	 * @param key --实例数据主键值
	 * @return 持久化对象
	 */
	@RoleBehavior
	T find(Serializable key);


	/**
	 * 根据keyMap获取对象
	 *
	 * @param keyMap --实例主键键-值映射
	 * @return 持久化对象
	 */
	@RoleBehavior
	T find(Map<String, Object> keyMap);


	/**
	 * 根据主键值列表批量查找实例对象列表
	 *
	 * @param primaryKeys --实例数据主键值列表
	 * @return 对象列表
	 */
	@RoleBehavior
	List<T> findByPrimaryKeys(List<Serializable> primaryKeys);

    /**
     * 按照指定的属性名从属性值列表中查询对象
     *
     * @param propertyName
     *            --属性名称
     * @param keys
     *            --属性值列表
     * @return 对象列表
     */
    @RoleBehavior
    List<T> findByPropertyKeys(final String propertyName, List<? extends Serializable> keys);

	/**
	 * 按照分页查找指定范围内所有持久化对象
	 *
	 * @return 对象列表
	 */
	@RoleBehavior
	List<T> findAll(int pageIndex, int pageSize);

	/**
	 * 按照对象已有属性匹配规则查找对象。
	 *
	 * @param example --参与匹配的实例对象
	 * @param page    --分页查找的开始数
	 * @param pageSize    --每页要显示的记录数
	 * @return 满足条件的对象列表
	 */
	List<T> findByExample(T example, int page, int pageSize);

	/**
	 * 根据键属性映射列表批量查找对象
	 *
	 * @param keyMaps --键属性映射列表
	 * @return 对象列表
	 */
	@RoleBehavior
	List<T> findByMultiKeys(List<Map<String, Object>> keyMaps);

}

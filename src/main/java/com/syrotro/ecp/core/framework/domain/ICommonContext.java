package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.ItemCondition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * Context抽象接口，所有抽象对象的子接口都应该继承此接口。
 * </p>
 * 事务控制场景：
 * <p>
 * 1.所有面向用户的上下行为，都将自动事务控制，无需其它设置。
 * </p>
 * <p>
 * 2.微服务内部使用的上下文行为，使用注解：@Context(propagation=Propagation.SUPPORTS) 声明实现该接口的类，
 * 或者在使用该上下文的类头上声明(要确保此时的类实现了IBusinessAction接口)。
 * </p>
 * <pre>
 * @Transactional(propagation = Propagation.SUPPORTS, rollbackFor={EntityContextException.class, Exception.class})
 * </pre>
 *
 * @param <VO>
 *            值对象类型
 */
@Transactional
public interface ICommonContext<VO extends AbstractValueObject> {

	/**
	 * 添加数据到数据库中。
	 *
	 * @param model
	 *            实例对象
	 */
	@Context
	void add(VO model);

	/**
	 * 添加数据到数据库中。
	 *
	 * @param modelList
	 *            实例对象列表
	 */
	@Context
	void addAll(List<VO> modelList);

	/**
	 * 修改业务实例对象。
	 *
	 * @param model
	 *            实例对象
	 */
	@Context
	void update(VO model);

	/**
	 * 修改业务实例对象。
	 *
	 * @param modelList
	 *            实例对象列表
	 */
	@Context
	void updateAll(List<VO> modelList);

	/**
	 * 删除业务实例对象。
	 *
	 * @param model
	 *            实例对象
	 */
	@Context
	void delete(VO model);

	/**
	 * 删除业务实例对象。
	 *
	 * @param modelList
	 *            实例对象列表
	 */
	@Context
	void deleteAll(List<VO> modelList);

	/**
	 * 根据主键删除业务实例对象。
	 */
	@Context
	void deleteByKey(Serializable key);

	/**
	 * 根据键属性映射删除业务实例对象。
	 */
	@Context
	void deleteByKeyMap(Map<String, Object> keyMap);

	/**
	 * 根据ID获取业务实例对象。
	 *
	 * @param key
	 *            ID
	 * @return VO
	 */
	@Context
	VO find(Serializable key);

	/**
	 * 根据键属性映射获取实例对象。
	 *
	 * @param keyMap
	 *            键值映射
	 * @return VO
	 */
	@Context
	VO findByKeyMap(Map<String, Object> keyMap);

	/**
	 * 根据主键列表获取关联数据。
	 */
	@Context
	List<VO> findByPrimaryKeys(List<Serializable> primaryKeys);

	@Context
	List<VO> findByPropertyKeys(String propertyName, List<? extends Serializable> keys);

	/**
	 * 根据键属性映射列表获取关联数据。
	 *
	 * @param keyMaps
	 *            键属性映射列表
	 * @return 数据列表
	 */
	@Context
	List<VO> findByMultiKeys(List<Map<String, Object>> keyMaps);

	/**
	 * <p>
	 * 查询全部列表数据。(列表分页查询)
	 * </p>
	 * <p>
	 * 对于大数据量，应该考虑不使用该方法。
	 * </p>
	 */
	@Context
	List<VO> findAll(int page, int pageSize);

	/**
	 * <p>
	 * 根据不为空的实例对象做查询。
	 * </p>
	 * <p>
	 * 列表分页查询
	 * </p>
	 */
	@Context
	List<VO> findByExample(VO example, int page, int pageSize);

	/**
	 * <p>
	 * 根据实例对象做条件查询。
	 * </p>
	 * <p>
	 * 列表分页查询
	 * </p>
	 */
	@Context
	List<VO> findByEntityItemConditions(List<ItemCondition> conditions,
			final int page, final int pageSize);

	/**
	 * 根据模型状态保存实例数据，支持数据模型关联保存。
	 * @param model 实例数据
	 */
	@Context
	void save(VO model);

	/**
	 * 根据模型状态批量保存实例数据，支持数据模型关联保存。
	 */
	@Context
	void saveAll(List<VO> modelList);

}

package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.service.entity.DynamicEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 各业务域的层次关系中 实体动态通用持久化对象，提供基本的实体对象数据库操作。
 * 
 */
public interface IGeneralOrgBizDynamicDao<PO extends DynamicEntity> extends IGeneralBizDynamicDao<PO> {

	/**
	 * The second argument is a Class here but a String typeId in the other delete overloads, so a
	 * bare null there is ambiguous at compile time. A bare null third argument to the typeId
	 * overloads is also ambiguous, between Serializable and Map, and needs a cast. The find
	 * overloads follow the same pattern.
	 */
	public void delete(String userId, Class<PO> persistentClass, Serializable id);
	
	/**
	 * Deletes every listed key for the entity named by typeId. Because of the ? extends
	 * Serializable bound, a List<String> or List<Long> can be passed directly.
	 */
	public void deleteByPrimaryKeys(String userId, String typeId, List<? extends Serializable> primaryKeys);
	
	/**
	 * 
	 * <li>说明：通过属性名为key的值集合删除对象
	 * @param userId 用户id
	 * @param typeId 实体id
	 * @param propertyName 属性名 
	 * @param keys 属性值集合
	 */
	void deleteByPropertyKeys(String userId, String typeId, String propertyName, List<? extends Serializable> keys);

	/**
	 * 通过主键找到唯一的一条记录
	 * @param userId
	 * @param poClass
	 * @param primaryKey
	 * @return
	 */
	public PO find(String userId,Class<PO> poClass,Serializable primaryKey);
	
	/**
	 * 通过主键删除对象
	 * @param userId 用户id
	 * @param typeId 实体id
	 * @param primaryKey 主键
	 */
    public void delete(String userId, String typeId, Serializable primaryKey);
    
    /**
     * 
     * <li>说明：通过键值对的形式删除实体
     * @param userId 用户id
     * @param typeId 实体id
     * @param conditionMap key值对
     */
    void delete(String userId, String typeId, Map<String, Object> conditionMap);
	
	/**
	 * <li> 说明：通过主键找到对象
	 * @param userId     用户id
	 * @param typeId     实体id
	 * @param primaryKey 实体主键
	 * @return           查询到得实体对象
	 */
	public PO find(String userId,String typeId,Serializable primaryKey);
	
	/**
	 * <li>说明：通过值对组成的键值对查询实体对象
	 * @param userId    用户id
	 * @param typeId    实体id
	 * @param conditionMap 键值对描述的查询条件 {列名：列号}
	 * @return             查询到得实体对象
	 */
	public PO find(String userId,String typeId,Map<String, Object> conditionMap);
	
	/**
	 * <li>说明：通过主键的集合查询对象集合
	 * @param userId      用户id
	 * @param typeId      实体id
	 * @param primaryKeys 主键的集合
	 * @return            获得指定主键的实体对象集合
	 */
	public List<PO> findByPrimaryKeys(String userId,String typeId,List<? extends Serializable> primaryKeys);
	
	/**
	 * 
	 * <li>说明：通过传入属性名和该属性名所对应的值集合，来获得相应的实体集合对象
	 * @param userId 用户id
	 * @param typeId 实体id
	 * @param propertyName 属性名
	 * @param keys 相应属性名所包含的值集合
	 * @return 满足条件的实体集合对象集合
	 */
	List<PO> findByPropertyKeys(String userId,String typeId,  String propertyName, List<? extends Serializable> keys);

	
}

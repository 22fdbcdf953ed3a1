/*
 * Generic entity role that forwards every add, update, delete and find to an injected DAO,
 * choosing the DAO's single, collection, key or key-map form to match each overload. The DAO must
 * be set through setEntityDao first, because getEntityDao throws when it is missing.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.service.dataaccess.IEntityDAO;
import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.ecp.service.model.IPersistObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 通用业务实体角色实现类
 *
 */
public class CommonRole<T extends AbstractEntity,DAO extends IEntityDAO<T>> implements ICommonRole<T>{

	///注入业务实体操作类---------------------------------------------
	private DAO entityDao;
	public void setEntityDao(DAO entityDao){
    	this.entityDao = entityDao;
    }
    /**
     * Throws instead of returning null, so an unset DAO fails at the first operation.
     */
    public DAO getEntityDao(){
    	if(this.entityDao==null){
    		throw new RuntimeException("请先调用超类的setEntityDao注入数据访问类");
    	}
    	return this.entityDao;
    }
	//--------------------------------------------------------------
    /**
	 * 通用数据实体角色方法实现。
	 * 该类被作为继承基础父类被使用，仅仅是为了减少一些重复的代码。
	 * 例如：通用业务实体实现可直接继承该类，并通过IOC方式指定其中的数据访问对象，而不需要再写一次相应代码。
	 * 需要注意的，子类上必需加上Transaction注释，否则事务管理将无效。
	 * 
	 * 对应于底层的jpaEntityDao，该类用于事务的间接委派使用。
	 * 例如：当在一个事务处理中需要各种数据实体操作并需严格的事务管理时，并达到影响连锁变化时，简单掌管的方法为使用
	 * 该类，当其实现在某个接口，并将该对象IOC注入到使用的地方，这样通过接口就可以调用这些数据访问方法，并且作为一个事务单位。
	 */
	
	//通用基本业务对象处理---------------------------------------------------------------------
	/**
	 * 增加单个实体对象
	 * @param entity
	 */
	public void add(T entity) {
		this.getEntityDao().persist(entity);
	}
	
	/**
	 * 批量增加实体对象
	 * @param entities
	 */
	public void add(Collection<T> entities) {
		// The whole collection goes to the DAO in one persist call.
		this.getEntityDao().persist(entities);
	}

	/**
	 * 更新单个实体对象
	 */
	public void update(T entity) {
		this.getEntityDao().update(entity);
	}
	
	/**
	 * 批量更新实体对象
	 * @param entities
	 */
	public void update(Collection<T> entities) {
		this.getEntityDao().update(entities);
	}

	
	/**
	 * 删除单个实体对象
	 * @param entity
	 */
	public void delete(T entity) {
		// The cast picks the DAO's IPersistObject overload of delete over its key, map and
		// collection forms.
		this.getEntityDao().delete((IPersistObject)entity);
		
	}
	
	/**
	 * 批量删除实体对象
	 * @param entities
	 */
	public void delete(Collection<T> entities) {
		this.getEntityDao().delete(entities);
		
	}
	
	/**
	 * 根据业务主建删除该条记录
	 */
	public void delete(Serializable primaryKey) {
		// No entity is built here; the key goes straight to the DAO.
		this.getEntityDao().delete(primaryKey);
		
	}
	/**
	 * 根据主键值对集合删除对象
	 */
	public void delete(Map<String,Object> keys){
		// The key map goes to the DAO unchanged.
		this.getEntityDao().delete(keys);
	}

	
	/**
	 * 根据业务主键查询对象
	 */
	public T find(Serializable primaryKey) {
			// Unchecked cast: the DAO's result is treated as T without a runtime check.
			return (T)this.getEntityDao().find(primaryKey);
	}
	
	public T find(Map<String,Object> keys){
		// Same unchecked cast as the primary-key lookup.
		return (T)this.getEntityDao().find(keys);
	}
	
	/**
	 * 根据多个键名值组合查询相对应的vo对象值列表,例如业务主键有两组
	 * 查询条件:虚拟列名-->列值
	 */
	public List<T> findByMultiKeys(List<Map<String,Object>> multiKeys){
		// Each map is one key combination; results come back in one list.
		return this.getEntityDao().findByMultiKeys(multiKeys);
	}
	
	/**
	 * 根据业务主键查询对象集合
	 */
	public List<T> findByPrimaryKeys(List<Serializable> primaryKeys) {
		return this.getEntityDao().findByPrimaryKeys(primaryKeys);
	}
	
	
	/**
	 * 根据主键名容器查询相应对象值列表
	 */
	public List<T> findByPropertyKeys(String propertyName,List<? extends Serializable> keys){
		return this.getEntityDao().findByPropertyKeys(propertyName, keys);
	}
	
	
	/**
	 * 获取所有对象集合,注意该方法不要使用,在没有添加条件情况下,表中容量过大
	 */
	public List<T> findAll(int page, int pageSize) {
		// Paging values pass through to the DAO unchanged.
		return this.getEntityDao().findAll(page,pageSize);
	}

	
	/**
	 * 通过实体类的属性值进行分页查询.传入的属性值只进行相等比较
	 */
	public List<T> findByExample(T example, int page, int pageSize) {
		// Example, page and page size pass to the DAO unchanged.
		return this.getEntityDao().findByExample(example, page, pageSize);
	}
}

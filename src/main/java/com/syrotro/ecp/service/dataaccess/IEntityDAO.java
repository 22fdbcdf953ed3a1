package com.syrotro.ecp.service.dataaccess;

import com.syrotro.ecp.service.model.IPersistObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data access for one entity: CRUD by entity, key or key map, and simple queries.
 */
public interface IEntityDAO<T extends IPersistObject> extends IDao {

	void persist(T entity);

	void persist(Collection<T> entities);

	void update(T entity);

	void update(Collection<T> entities);

	void delete(IPersistObject entity);

	void delete(Collection<T> entities);

	void delete(Serializable primaryKey);

	void delete(Map<String, Object> keys);

	T find(Serializable primaryKey);

	T find(Map<String, Object> keys);

	/**
	 * Rows matching any of the key maps (property name to value).
	 */
	List<T> findByMultiKeys(List<Map<String, Object>> multiKeys);

	List<T> findByPrimaryKeys(List<Serializable> primaryKeys);

	List<T> findByPropertyKeys(String propertyName, List<? extends Serializable> keys);

	List<T> findAll(int page, int pageSize);

	/**
	 * Rows whose properties equal the example's set properties.
	 */
	List<T> findByExample(T example, int page, int pageSize);
}

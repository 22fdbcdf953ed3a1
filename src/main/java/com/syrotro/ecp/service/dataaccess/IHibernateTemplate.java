/*
 * Declares the Hibernate operations the data access layer uses through one service, which
 * EntityDAO obtains via OSGiUtil. Entity methods take IPersistObject, and key lookups take an
 * entity name with a single key or a property-to-value key map. Queries come in families that
 * differ only in parameter binding (none, one named parameter or a map), paging and result class.
 * Session, filter and lock methods act on Hibernate state, and doInHibernate hands a Session to an
 * IHibernateCallBack for work the other methods do not cover.
 */
package com.syrotro.ecp.service.dataaccess;

import com.syrotro.ecp.service.model.IPersistObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;

/**
 * Hibernate access by entity name: entity CRUD, HQL, Criteria, example and property queries,
 * bulk updates, session control, filters and locks. pageNo/pageSize page the result, and the
 * WithoutRowNumLimit variants return every row.
 */
public interface IHibernateTemplate {

	void persist(IPersistObject entity);

	void update(IPersistObject entity);

	void delete(IPersistObject entity);

	void delete(String entityName, Serializable primaryKey);

	/**
	 * Returns IPersistObject; EntityDAO.find casts it to its own entity type.
	 */
	IPersistObject find(String entityName, Serializable primaryKey);

	<T extends IPersistObject> void saveOrUpdateEntity(T entity);

	/**
	 * The collection methods accept a collection of any IPersistObject subtype.
	 */
	void saveAllEntity(Collection<? extends IPersistObject> collection);

	void updateAllEntity(Collection<? extends IPersistObject> collection);

	void saveOrUpdateAllEntity(Collection<? extends IPersistObject> collection);

	void deleteAllEntity(Collection<? extends IPersistObject> collection);

	<T> List<T> findByHQL(String hql, Class<T> entity);

	<T> List<T> findByHQL(String hql, String paramName, Object value, Class<T> entity);

	<T> List<T> findByHQL(String hql, Map<String, ? extends Object> params, Class<T> entity);

	<T> List<T> findByHQL(String hql, int pageNo, int pageSize, Class<T> entity);

	<T> List<T> findByHQL(String hql, String paramName, Object value, int pageNo, int pageSize, Class<T> entity);

	<T> List<T> findByHQL(String hql, Map<String, ? extends Object> params, int pageNo, int pageSize, Class<T> entity);

	<T> List<T> findByHQLWithoutRowNumLimit(String hql, Class<T> entity);

	<T> List<T> findByHQLWithoutRowNumLimit(String hql, String paramName, Object value, Class<T> entity);

	<T> List<T> findByHQLWithoutRowNumLimit(String hql, Map<String, ? extends Object> params, Class<T> entity);

	/**
	 * keys maps property name to value, the same shape EntityDAO passes through from its own
	 * delete and find.
	 */
	void delete(String entityName, Map<String, Object> keys);

	IPersistObject find(String entityName, Map<String, Object> keys);

	<T extends IPersistObject> List<T> findByCriteria(DetachedCriteria detachedcriteria, Class<T> entity);

	<T extends IPersistObject> List<T> findByCriteria(DetachedCriteria detachedcriteria, int pageNo, int pageSize, Class<T> entity);

	<T extends IPersistObject> List<T> findByCriteriaWithoutRowNumLimit(DetachedCriteria detachedcriteria, Class<T> entity);

	/**
	 * Untyped Criteria overloads: without a Class argument the element type is known only as some
	 * IPersistObject.
	 */
	List<? extends IPersistObject> findByCriteria(DetachedCriteria detachedcriteria);

	List<? extends IPersistObject> findByCriteria(DetachedCriteria detachedcriteria, int pageNo, int pageSize);

	List<? extends IPersistObject> findByCriteriaWithoutRowNumLimit(DetachedCriteria detachedcriteria);

	<T extends IPersistObject> T findOneByProperties(Class<T> example, Map<String, ? extends Object> params);

	<T extends IPersistObject> List<T> findByProperties(Class<T> example, Map<String, ? extends Object> params);

	<T extends IPersistObject> T findOneByExample(T example);

	<T extends IPersistObject> List<T> findByExample(T example);

	<T extends IPersistObject> List<T> findByExample(T example, int pageNo, int pageSize);

	<T extends IPersistObject> List<T> findByExampleWithoutRowNumLimit(T example);

	int bulkUpdate(String hql);

	int bulkUpdate(String hql, String paramName, Object value);

	int bulkUpdate(String hql, Map<String, ? extends Object> params);

	<T extends IPersistObject> T merge(T entity);

	/**
	 * clearSession, flushSession and doInHibernate each have an overload that also takes an
	 * entityName.
	 */
	void clearSession();

	void clearSession(String entityName);

	void evict(IPersistObject entity);

	void evictSessionFactory(IPersistObject entity);

	void evictSessionFactory(IPersistObject entity, Serializable key);

	void flushSession();

	void flushSession(String entityName);

	Object doInHibernate(IHibernateCallBack callback);

	Object doInHibernate(String entityName, IHibernateCallBack callback);

	/**
	 * Filters are added as HibernateFilterEntity objects carrying a name and parameter values, but
	 * are removed by name alone.
	 */
	void addFilter(HibernateFilterEntity... filters);

	void removeFilter(String... filterNames);

	void lock(IPersistObject entity, LockMode lockMode);

	<T extends IPersistObject> List<T> findByProperties(Class<T> example, Map<String, ? extends Object> params, int pageNo, int pageSize);

	<T extends IPersistObject> List<T> findByPropertiesWithoutRowNumLimit(Class<T> example, Map<String, ? extends Object> params);

	/**
	 * Returns a map rather than one Serializable, so a composite identifier can give several
	 * entries.
	 */
	Map<String, ?> getEntityIdentifier(IPersistObject entity);

	void setIdentifier(IPersistObject entity, Serializable id);

	Session getCurrentSession();

	/**
	 * Unlike saveAllEntity, updateAllEntity and deleteAllEntity, these three return an int.
	 */
	int saveAllEntityNew(Collection<? extends IPersistObject> collection);

	int updateAllEntityNew(Collection<? extends IPersistObject> collection);

	int deleteAllEntityNew(Collection<? extends IPersistObject> collection);
}

/*
 * Each IEntityDAO method forwards to the IHibernateTemplate service, which is looked up through
 * OSGiUtil on first use and then kept in a field. A subclass supplies only getEntityName, which
 * scopes key lookups, key-map deletes and every HQL string built here. The query methods build HQL
 * text from the entity name and property names, bind values as named parameters and pass null as
 * the result class.
 */
package com.syrotro.ecp.service.dataaccess;

import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.ecp.service.tool.OSGiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * IEntityDAO over the IHibernateTemplate service, for the entity named by getEntityName().
 * Queries run as HQL with named parameters.
 */
public abstract class EntityDAO<T extends IPersistObject> implements IEntityDAO<T> {

	/**
	 * Stays null until the first getHibernateTemplate call, then holds the looked-up service for
	 * every later call.
	 */
	private IHibernateTemplate hibernateTemplate;

	/**
	 * The entity name queries and key lookups use.
	 */
	protected abstract String getEntityName();

	protected IHibernateTemplate getHibernateTemplate() {
		if (hibernateTemplate == null) {
			hibernateTemplate = OSGiUtil.getService(IHibernateTemplate.class);
		}
		return hibernateTemplate;
	}

	@Override
	public void persist(T entity) {
		getHibernateTemplate().persist(entity);
	}

	@Override
	public void persist(Collection<T> entities) {
		getHibernateTemplate().saveAllEntity(entities);
	}

	@Override
	public void update(T entity) {
		getHibernateTemplate().update(entity);
	}

	@Override
	public void update(Collection<T> entities) {
		getHibernateTemplate().updateAllEntity(entities);
	}

	@Override
	public void delete(IPersistObject entity) {
		getHibernateTemplate().delete(entity);
	}

	@Override
	public void delete(Collection<T> entities) {
		getHibernateTemplate().deleteAllEntity(entities);
	}

	@Override
	public void delete(Serializable primaryKey) {
		getHibernateTemplate().delete(getEntityName(), primaryKey);
	}

	@Override
	public void delete(Map<String, Object> keys) {
		getHibernateTemplate().delete(getEntityName(), keys);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T find(Serializable primaryKey) {
		return (T) getHibernateTemplate().find(getEntityName(), primaryKey);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T find(Map<String, Object> keys) {
		return (T) getHibernateTemplate().find(getEntityName(), keys);
	}

	/**
	 * Builds "from E p where (p.a = :a0 and p.b = :b0) or (p.a = :a1 ...)".
	 */
	@Override
	public List<T> findByMultiKeys(List<Map<String, Object>> multiKeys) {
		// An empty key list returns a new empty list without a query, because zero loop passes
		// would leave a bare "from E p" that matches every row.
		if (multiKeys.isEmpty()) {
			return new ArrayList<T>();
		}
		StringBuilder hql = new StringBuilder("from ").append(getEntityName()).append(" p");
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < multiKeys.size(); i++) {
			hql.append(i == 0 ? " where (" : " or (");
			Iterator<Map.Entry<String, Object>> it = multiKeys.get(i).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				// Each parameter name is the property path with dots turned into underscores,
				// followed by the map's index, so the same property in different maps stays
				// distinct: key "org.id" in map 1 binds as ":org_id1".
				String paramName = entry.getKey().replace('.', '_') + i;
				hql.append("p.").append(entry.getKey()).append(" = :").append(paramName);
				// "and" goes only between entries of one map, never after the last.
				if (it.hasNext()) {
					hql.append(" and ");
				}
				params.put(paramName, entry.getValue());
			}
			hql.append(")");
		}
		// Passes null as the result class and returns the list unchecked as List<T>.
		return getHibernateTemplate().findByHQLWithoutRowNumLimit(hql.toString(), params, null);
	}

	/**
	 * Uses HQL's "id", which names the identifier property whatever it is called.
	 */
	@Override
	public List<T> findByPrimaryKeys(List<Serializable> primaryKeys) {
		// propertyName in findByPropertyKeys below is spliced into the HQL text as given, while
		// the key values here and there are bound as the list parameter "keys".
		String hql = "from " + getEntityName() + " p where p.id in (:keys)";
		return getHibernateTemplate().findByHQLWithoutRowNumLimit(hql, "keys", primaryKeys, null);
	}

	@Override
	public List<T> findByPropertyKeys(String propertyName, List<? extends Serializable> keys) {
		String hql = "from " + getEntityName() + " p where p." + propertyName + " in (:keys)";
		return getHibernateTemplate().findByHQLWithoutRowNumLimit(hql, "keys", keys, null);
	}

	@Override
	public List<T> findAll(int page, int pageSize) {
		// page and pageSize go straight to the paged findByHQL, unchecked here.
		return getHibernateTemplate().findByHQL("from " + getEntityName(), page, pageSize, null);
	}

	@Override
	public List<T> findByExample(T example, int page, int pageSize) {
		return getHibernateTemplate().findByExample(example, page, pageSize);
	}
}

/*
 * Deletes and looks up dynamic entities restricted to permitted units, writing HQL by hand. Each
 * method starts a "delete <entity> p where " or "from <entity> p where " statement and places key
 * or property values in a parameter map. It also adds a createUnit entry holding the units that
 * PremissionUtil returns for the caller's unit and entity. QueryUtil.genHql appends conditions
 * from that map, and the same map is bound to a Hibernate bulk update or HQL query. Overloads
 * taking a Class delegate using the class name.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.tool.PremissionUtil;
import com.syrotro.ecp.core.framework.tool.QueryUtil;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.ecp.service.tool.ClassUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title:GeneralOrgBizDynamicDao</p>
 * <p>Description:基础层的通用动态实体Dao实现类</p>
 */
public class GeneralOrgBizDynamicDao<PO extends DynamicEntity> extends
		GeneralBizDynamicDao<PO> implements IGeneralOrgBizDynamicDao<PO> {

	@Override
	public void delete(String newUnit, Class<PO> newEntity,
			Serializable newPrimaryKey) {

		this.delete(newUnit, newEntity.getName(), newPrimaryKey);
	}

	
	/**
	 * 实现机构权限
	 */
	@Override
	public void delete(String newUnit,String newEntityName,
			Serializable newPrimaryKey) {
		// Primary key properties come from the metadata service. For a composite key, each
		// property is read from the key object by name; for example, keys {orderId, lineNo} yield
		// params orderId and lineNo taken from the key. With one key property, the key object
		// itself is bound. An entity with no key properties fails at keys[0] with
		// ArrayIndexOutOfBoundsException.
		String[] keys = getMetadataService().getPrimaryKeyPropertys(
				newEntityName);
		StringBuilder hql = new StringBuilder("delete " + newEntityName);
		hql.append(" p where ");
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		if (keys.length > 1) {

			for (String key : keys) {
				Object value = ClassUtil.getAttribute(newPrimaryKey, key);
				params.put(key, value);
			}

		} else {
			params.put(keys[0], newPrimaryKey);

		}
		List<String> createUnits=PremissionUtil.INSTANCE.findPremissionUnits(newUnit, newEntityName);
		
		params.put("createUnit", createUnits);
		QueryUtil.INSTANCE.genHql(params, hql);
		getHibernateTemplate().bulkUpdate(hql.toString(), params);
	}

	
	/*
	 * 按产品属性删除
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void delete(String newUnit, String newEntityName, Map<String, Object> newKeys) {
		// The caller's map is used directly as the parameter map, so it comes back with a
		// createUnit entry added.
		StringBuilder hql = new StringBuilder("delete " + newEntityName);
		hql.append(" p where ");

		
		List<String> createUnits=PremissionUtil.INSTANCE.findPremissionUnits(newUnit, newEntityName);
		
		newKeys.put("createUnit",  createUnits);
		
		QueryUtil.INSTANCE.genHql(newKeys, hql);
		
		getHibernateTemplate().bulkUpdate(hql.toString(), newKeys);
	}

	/*按主键列表删除*/
	@Override
	public void deleteByPrimaryKeys(String newUnit,String newEntityName, List<? extends Serializable> newPrimaryKeys) {

		StringBuilder hql = new StringBuilder("delete " + newEntityName);
		hql.append(" p where ");

		String[] keys = getMetadataService()
				.getPrimaryKeyPropertys(newEntityName);

		Map<String, Object> params = new HashMap<String, Object>();
		// Only a single key property is allowed, because the whole key list is bound to that one
		// property.
		if (keys.length > 1) {
			throw new UnsupportedOperationException("该接口不支持复合主键类型");
		}

		params.put(keys[0], newPrimaryKeys);
		List<String> createUnits=PremissionUtil.INSTANCE.findPremissionUnits(newUnit, newEntityName);
		
		params.put("createUnit",  createUnits);
		
		QueryUtil.INSTANCE.genHql(params, hql);
		getHibernateTemplate().bulkUpdate(hql.toString(), params);
	}
	
	/**
	 * 按属性列表删除
	 */
	@Override
	public void deleteByPropertyKeys(String newUnit,String newEntityName, String newPropertyName,
			List<? extends Serializable> newKeys) {
		StringBuilder hql = new StringBuilder("delete " + newEntityName);
		hql.append(" p where ");
		
		Map<String, Object> params = new HashMap<String, Object>();

		params.put(newPropertyName, newKeys);
		
		List<String> createUnits=PremissionUtil.INSTANCE.findPremissionUnits(newUnit, newEntityName);
		
		params.put("createUnit", createUnits);
		
		QueryUtil.INSTANCE.genHql(params, hql);
		// The HQL is built from the full list before this check, and an empty list returns without
		// running any statement.
		if (newKeys.isEmpty()) {
			return;
		}
		// Keys are deleted in batches: 200 per statement when the first key's string form is
		// longer than 10 characters, 500 otherwise. For example, 1250 short keys give a batch of
		// 500 and mod 2, deleting indexes 0-499 and 500-999. The remainder step then deletes
		// 1000-1249. Each batch reuses the same HQL string and only swaps the bound subList.
		int batchInSize = newKeys.get(0).toString().length() > 10 ? 200 : 500;
		if (newKeys.size() <= batchInSize) {
			getHibernateTemplate().bulkUpdate(hql.toString(), params);
		} else {
			int mod = newKeys.size() / batchInSize;
			for (int i = 0; i < mod; i++) {
				int fromIndex = i * batchInSize;
				int toIndex = fromIndex + batchInSize;
				List<? extends Serializable> subList = newKeys.subList(
						fromIndex, toIndex);
				params.put(newPropertyName, subList);
				getHibernateTemplate().bulkUpdate(hql.toString(), params);
			}
			if (newKeys.size() % batchInSize != 0) {
				List<? extends Serializable> lastList = newKeys.subList(mod
						* batchInSize, newKeys.size());
				params.put(newPropertyName, lastList);
				getHibernateTemplate().bulkUpdate(hql.toString(), params);
			}
		}

	}
	
	

	/**
	 * 带权限的，根据业务类的实体的主键查找出关联的实体
	 * @param newEntity  关联的业务类的实体
	 * @param newPrimaryKey 主键
	 */
	@Override
	public PO find(String newUnit,  Class<PO> newEntity, Serializable newPrimaryKey) {

		return this.find(newUnit, newEntity.getName(), newPrimaryKey);
	}

	
	@Override
	public PO find(String newUnit, String newEntityName,
			Serializable newPrimaryKey) {

		String[] keys = getMetadataService().getPrimaryKeyPropertys(
				newEntityName);

		StringBuilder hql = new StringBuilder("from " + newEntityName);
		hql.append(" p where ");
		Map<String, Object> params = new HashMap<String, Object>();
		if (keys.length > 1) {

			for (String key : keys) {
				Object value = ClassUtil.getAttribute(newPrimaryKey, key);
				params.put(key, value);
			}

		} else {
			params.put(keys[0], newPrimaryKey);

		}
		List<String> createUnits=PremissionUtil.INSTANCE.findPremissionUnits(newUnit, newEntityName);
		
		params.put("createUnit", createUnits);
		
		QueryUtil.INSTANCE.genHql(params, hql);
		List<IPersistObject> dataList = getHibernateTemplate().findByHQL(
				hql.toString(), params, IPersistObject.class);
		// If several rows pass the conditions, the first returned is used; no row gives null.
		if (!dataList.isEmpty()){
			return (PO) (dataList.get(0));
		}
		else{
			return null;
		}
		
	}
	
	/*
	 * 按产品属性查找
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PO find(String newUnit, String newEntityName, Map<String, Object> newKeys) {
		StringBuilder hql = new StringBuilder("from " + newEntityName);
		hql.append(" p where ");
		
		List<String> createUnits=PremissionUtil.INSTANCE.findPremissionUnits(newUnit, newEntityName);
		
		// As in the map-based delete, the caller's map receives createUnit and serves as the bound
		// parameters.
		newKeys.put("createUnit",  createUnits);
		
		QueryUtil.INSTANCE.genHql(newKeys, hql);
		
		List<IPersistObject> dataList = getHibernateTemplate().findByHQL(
				hql.toString(), newKeys, IPersistObject.class);		
		
		if (!dataList.isEmpty()){
			return (PO) (dataList.get(0));
		}
		else{
			return null;
		}
	}

	
	/**
	 * 按主键列表查找
	 */
	@Override
	public List<PO> findByPrimaryKeys(String newUnit, String newEntityName,
			List<? extends Serializable> newPrimaryKeys) {
		StringBuilder hql = new StringBuilder("from " + newEntityName);
		hql.append(" p where ");

		String[] keys = getMetadataService()
				.getPrimaryKeyPropertys(newEntityName);

		Map<String, Object> params = new HashMap<String, Object>();
		// Composite keys are refused for the same reason as in deleteByPrimaryKeys: the key list
		// binds to one property.
		if (keys.length > 1) {
			throw new UnsupportedOperationException("该接口不支持复合主键类型");
		}

		params.put(keys[0], newPrimaryKeys);
		List<String> createUnits=PremissionUtil.INSTANCE.findPremissionUnits(newUnit, newEntityName);
		
		params.put("createUnit",  createUnits);
		
		QueryUtil.INSTANCE.genHql(params, hql);
		List<IPersistObject> dataList = getHibernateTemplate().findByHQL(
				hql.toString(), params, IPersistObject.class);
		List<PO> result = new ArrayList<PO>();
		
		// Rows arrive as IPersistObject and are cast to PO one by one into a new list.
		for (IPersistObject data : dataList) {
			result.add((PO) data);
		}
		return result;
	}


	
	/**
	 * 按属性列表查找
	 */
	@Override
	public List<PO> findByPropertyKeys(String newUnit, String newEntityName,
			String newPropertyName, List<? extends Serializable> newKeys) {
		StringBuilder hql = new StringBuilder("from " + newEntityName);
		hql.append(" p where ");
		
		Map<String, Object> params = new HashMap<String, Object>();
		

		// Unlike deleteByPropertyKeys, this lookup does not split the key list, so every key is
		// bound in one query.
		params.put(newPropertyName, newKeys);
		List<String> createUnits=PremissionUtil.INSTANCE.findPremissionUnits(newUnit, newEntityName);
		
		params.put("createUnit",  createUnits);
		QueryUtil.INSTANCE.genHql(params, hql);
		
		List<IPersistObject> dataList = getHibernateTemplate().findByHQL(
				hql.toString(), params, IPersistObject.class);
		List<PO> result = new ArrayList<PO>();
		for (IPersistObject data : dataList) {
			result.add((PO) data);
		}
		return result;
	}
}

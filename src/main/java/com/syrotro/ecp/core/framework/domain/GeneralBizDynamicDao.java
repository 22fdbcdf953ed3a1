/*
 * Generic data-access object for DynamicEntity subclasses. It forwards create, update, delete,
 * merge, evict and filter calls to an IHibernateTemplate and adds batched lookups and deletes by
 * key list on top. The Hibernate template, SQL template and entity metadata services are fetched
 * lazily through OSGiUtil on first use and cached in fields, unless a setter injected them first.
 * The key-list methods ask the metadata service for the primary key property, then either handle
 * composite keys one at a time or run an HQL "in (:keyList)" statement in batches. Rows returned
 * by HQL are cast element by element to PO.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.tool.PremissionUtil;
import com.syrotro.ecp.service.dataaccess.HibernateFilterEntity;
import com.syrotro.ecp.service.dataaccess.IEntityMetadataService;
import com.syrotro.ecp.service.dataaccess.IHibernateCallBack;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.service.dataaccess.ISQLTemplate;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.ecp.service.tool.OSGiUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeneralBizDynamicDao<PO extends DynamicEntity> implements IGeneralBizDynamicDao<PO> 
{
	/**
	 * Cached service references; each stays null until its getter first looks it up or a setter
	 * injects it.
	 */
	private IHibernateTemplate hibernateTemplate;
	private IEntityMetadataService metadataService;
	private ISQLTemplate sqlTemplate;
	
	/**
	 * Resolves the template once through OSGiUtil and reuses it afterwards. If the lookup still
	 * yields null, a RuntimeException naming the interface is thrown, so every DAO method fails at
	 * this point rather than with a NullPointerException later.
	 */
	protected IHibernateTemplate getHibernateTemplate() 
	{
		if(this.hibernateTemplate == null)
		{
			this.hibernateTemplate = OSGiUtil.getService(IHibernateTemplate.class);
		}
		if(this.hibernateTemplate == null)
		{
			throw new RuntimeException("服务" + IHibernateTemplate.class.getName() + "还未发布成功!");
		}
		return hibernateTemplate;
	}
	/**
	 * An injected template bypasses the OSGi lookup, because the getter only looks up while the
	 * field is null.
	 */
	public void setHibernateTemplate(IHibernateTemplate newhibernateTemplate)
	{
		this.hibernateTemplate = newhibernateTemplate;
	}
	
	/**
	 * Same lazy lookup-and-cache rule as getHibernateTemplate.
	 */
	protected ISQLTemplate getSqlTemplate() 
	{
		if(this.sqlTemplate == null)
		{
			this.sqlTemplate = OSGiUtil.getService(ISQLTemplate.class);
		}
		if(this.sqlTemplate == null)
		{
			throw new RuntimeException("服务" + ISQLTemplate.class.getName() + "还未发布成功!");
		}
		return sqlTemplate;
	}
	public void setSqlTemplate(ISQLTemplate newsqlTemplate)
	{
		this.sqlTemplate = newsqlTemplate;
	}
	
	/**
	 * Same lazy lookup-and-cache rule as getHibernateTemplate; the key-list methods below depend
	 * on this service for primary key information.
	 */
	protected IEntityMetadataService getMetadataService()
	{
		if(this.metadataService == null)
		{
			this.metadataService = OSGiUtil.getService(IEntityMetadataService.class);
		}
		if(this.metadataService == null)
		{
			throw new RuntimeException("服务" + IEntityMetadataService.class.getName() + "还未发布成功!");
		}
		return metadataService;
	}
	
	public void setMetadataService(IEntityMetadataService newmetadataService)
	{
		this.metadataService = newmetadataService;
	}
	
	public void persist(PO entity) 
	{
		this.getHibernateTemplate().persist(entity);
	}
	
	public void update(PO entity) 
	{
		this.getHibernateTemplate().update(entity);
	}
	
	public void delete(PO entity) 
	{
		this.getHibernateTemplate().delete(entity);
	}
	
	/**
	 * Pages through all rows of the entity with a plain "from <entityName>" HQL query; page and
	 * pageSize are passed to the template unchanged.
	 */
	private List<? extends Serializable> findList(String entityName,int page,int pageSize)
	{
		return this.getHibernateTemplate().findByHQL("from " + entityName,page,pageSize,Serializable.class);
	}
	
	
	/**
	 * Uses the class's fully qualified name as the entity name for the string overload.
	 */
	public void delete(Class<PO> c,
			Serializable primaryKey) 
	{
		this.delete(c.getName(), primaryKey);		
	}
	
	public PO find(Class<PO> entity,Serializable primaryKey) 
	{
		return this.find(entity.getName(),primaryKey);
	}
	public PO find(String entityName,Serializable primaryKey)
	{
		return (PO) this.getHibernateTemplate().find(entityName, primaryKey);
	}
	
	public void persist(Collection<PO> entities) 
	{
		this.getHibernateTemplate().saveAllEntity(entities);
	}
	
	public void update(Collection<PO> entities) 
	{
		this.getHibernateTemplate().updateAllEntity(entities);
	}
	
	public void delete(Collection<PO> entities) 
	{
		this.getHibernateTemplate().deleteAllEntity(entities);
		
	}
	
	public void delete(String entityName, Serializable primaryKey) 
	{
		this.getHibernateTemplate().delete(entityName, primaryKey);	
	}

	public void delete(String entityName, Map<String, Object> keys) 
	{
		this.getHibernateTemplate().delete(entityName, keys);	
	}
	
	/**
	 * Looks up the entity's primary key property name, then reuses the property-based batched
	 * delete.
	 */
	public void deleteByPrimaryKeys(String entityName,List<? extends Serializable> primaryKeys) 
	{
		String primaryKeyProperty = this.getMetadataService().getPrimaryKeyProperty(entityName);
		this.deleteByPropertyKeys(entityName, primaryKeyProperty, primaryKeys);
	}
	
	public void deleteByPropertyKeys(String entityName, String propertyName,List<? extends Serializable> keys) 
	{
		// An empty list, or one whose first element is null, deletes nothing. The first key also
		// drives the composite-key test and the batch size below, so it must be non-null.
		if(keys == null || keys.size() == 0 || keys.get(0) == null)
		{
			return;
		}
		// Composite-key case: the entity has more than one primary key column and the first key's
		// class name equals the primary key property reported by the metadata service. Each key is
		// then deleted individually through the template instead of by the HQL below.
		if(this.getMetadataService()!= null 
				&& this.getMetadataService().getPrimaryKeyColumn(entityName).length > 1 
				&& this.getMetadataService().getPrimaryKeyProperty(entityName).equals(keys.get(0).getClass().getName()))
		{
			for(Serializable primaryKey : keys)
			{
				this.getHibernateTemplate().delete(entityName, primaryKey);
			}
			return;
		}
		// Batch size depends only on the string length of the first key. A key printing as more
		// than 10 characters, such as a 32-character id, gives 200 keys per statement; shorter
		// keys give 500.
		int batchInSize = keys.get(0).toString().length() > 10 ? 200 : 500;
		String hql = "delete " + entityName + " where " + propertyName + " in (:keyList)";
		if(keys.size() <= batchInSize)
		{
			this.getHibernateTemplate().bulkUpdate(hql, "keyList", keys);
			return;
		}
		// Example: 1234 short keys give batchInSize 500 and mod 2. The loop deletes keys 0-499 and
		// 500-999, and the remainder step deletes 1000-1233.
		final int mod = keys.size() / batchInSize;
		for(int i = 0; i < mod; ++i)
		{
			int fromIndex = i * batchInSize;
			int toIndex = fromIndex + batchInSize;
			// subList is a view backed by the caller's list, so that list must not be structurally
			// modified while the deletes run.
			List<? extends Serializable> subList = keys.subList(fromIndex, toIndex);
			this.getHibernateTemplate().bulkUpdate(hql, "keyList", subList);
		}
		
		// Runs only when the keys do not divide evenly; an exact multiple such as 1000 keys is
		// finished after the loop.
		if(keys.size() % batchInSize != 0)
		{
			List<? extends Serializable> lastList = keys.subList(mod * batchInSize , keys.size());
			this.getHibernateTemplate().bulkUpdate(hql, "keyList", lastList);
		}
	}
	
	/**
	 * Builds an HQL condition that ORs together one AND-group per key map. For example,
	 * [{a=1,b=x},{a=2,b=y}] becomes (a = 1 and b = 'x') or (a = 2 and b = 'y'). The conditions are
	 * then queried and all results concatenated.
	 */
	public List<PO> findByMultiKeys(String entityName, List<Map<String, Object>> multiKeys)
	{
		if(multiKeys == null || multiKeys.size() == 0 || multiKeys.get(0) == null)
		{
			return Collections.emptyList();
		}
		
		List<PO> dataList = new ArrayList<PO>();
		
		List<String> queryList = new ArrayList<String>();
		
		StringBuffer query = new StringBuffer();
		
		//扫描所有的key，拼成HQL语句查询条件循环
		for(Map keyMap : multiKeys){
			StringBuffer keyCondition = new StringBuffer();
			
			// " or " is inserted only between groups of the current chunk; after a flush the
			// buffer is empty again, so the next chunk does not start with " or ".
			if(StringUtil.isNotEmptyString(query.toString())){
				query.append(" or ");
			}
			query.append("(");
			
			Iterator<Map.Entry<String, Object>> iter = keyMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String,Object> entry = iter.next();
				
				String keyName = entry.getKey();
				
				Object keyValue = entry.getValue();
				if(StringUtil.isNotEmptyString(keyCondition.toString()))
				{
					keyCondition.append(" and ");
				}
				keyCondition.append(keyName).append(" = ");
				
				// Number values are written bare. Anything else is turned into text by
				// String.valueOf and quoted, so a null value becomes the quoted text null.
				if(!(keyValue instanceof Number)){
					keyCondition.append("'");
				}
				// 引号内的值需转义单引号
				keyCondition.append(keyValue instanceof Number ? keyMap.get(keyName) : String.valueOf(keyMap.get(keyName)).replace("'", "''"));
				if(!(keyValue instanceof Number)){
					keyCondition.append("'");
				}
				
			}
			if(StringUtil.isNotEmptyString(keyCondition.toString()))
			{
				query.append(keyCondition.toString());
			}
			query.append(")");
			
			// Once the accumulated conditions exceed 7800 characters, the chunk is closed and a
			// new buffer started. A long key list is therefore split into several HQL queries
			// whose results are appended in chunk order.
			if(query.length()>7800)
			{
				queryList.add(query.toString());
				query = new StringBuffer();
			}
			
		}
		
		// Adds the last, partly filled chunk, which is non-empty whenever any group was appended
		// after the final flush.
		if(query.length() > 0)
		{
			queryList.add(query.toString());
		}
		for(String queryStr:queryList)
		{
			String hql = "from " + entityName + " where " + queryStr;
			dataList.addAll((List) this.getHibernateTemplate().findByHQL(hql, IPersistObject.class));
		}
		
		return dataList;
	}
		
	/**
	 * Looks up the primary key property, then reuses the property-based batched lookup.
	 */
	public List<PO> findByPrimaryKeys(String entityName,List<? extends Serializable> primaryKeys) 
	{
		String primaryKeyProperty = this.getMetadataService().getPrimaryKeyProperty(entityName);
		return this.findByPropertyKeys(entityName, primaryKeyProperty, primaryKeys);
	}
	
	public List<PO> findByPropertyKeys(
			String entityName,
			String propertyName, List<? extends Serializable> keys) 
	{
		if(keys == null || keys.size() == 0 || keys.get(0) == null)
		{
			return Collections.emptyList();
		}
		
		List<PO> dataList = new ArrayList<PO>();
		// Same composite-key test as deleteByPropertyKeys; the list receives one entry per key, in
		// key order, from individual template finds.
		if(this.getMetadataService()!= null 
				&& this.getMetadataService().getPrimaryKeyColumn(entityName).length > 1 
				&& this.getMetadataService().getPrimaryKeyProperty(entityName).equals(keys.get(0).getClass().getName()))
		{
			for(Serializable primaryKey : keys)
			{
				dataList.add((PO)this.getHibernateTemplate().find(entityName, primaryKey));
			}
			return dataList;
		}
		
		// Same batch sizing as deleteByPropertyKeys: 200 keys when the first key prints longer
		// than 10 characters, otherwise 500.
		int batchInSize = keys.get(0).toString().length() > 10 ? 200 : 500;
		String hql = "from " + entityName + " where " + propertyName + " in (:keyList)";
		if(keys.size() <= batchInSize)
		{
			// A list that fits in one batch returns the template's result list directly, without
			// copying.
			return (List) this.getHibernateTemplate().findByHQL(hql , "keyList",keys, IPersistObject.class);
		}
		
		final int mod = keys.size() / batchInSize;
		
		for(int i = 0; i < mod; ++i)
		{
			int fromIndex = i * batchInSize;
			int toIndex = fromIndex + batchInSize;
			List<? extends Serializable> subList = keys.subList(fromIndex, toIndex);
			// Full batches call findByHQLWithoutRowNumLimit, while the single-batch case and the
			// remainder call findByHQL. Results are appended in batch order.
			dataList.addAll((List) this.getHibernateTemplate().findByHQLWithoutRowNumLimit(hql, "keyList",subList,IPersistObject.class));
		}
		
		if(keys.size() % batchInSize != 0)
		{
			List<? extends Serializable> lastList = keys.subList(mod * batchInSize , keys.size());
			dataList.addAll((List) this.getHibernateTemplate().findByHQL(hql,"keyList",lastList,IPersistObject.class));
		}
		
		return dataList;
	}
	
	public PO find(String entityName, Map<String, Object> keys) 
	{
		return (PO) this.getHibernateTemplate().find(entityName, keys);
	}
	
	public PO merge(PO entity) 
	{
		return this.getHibernateTemplate().merge(entity);
	}
	
	public void evict(PO entity) 
	{
		this.getHibernateTemplate().evict(entity);
	}
	
	public Object doInHibernate(String entityName, IHibernateCallBack callback) 
	{
		return this.getHibernateTemplate().doInHibernate(entityName, callback);
	}
	
	public void addFilter(HibernateFilterEntity... filters) 
	{
		this.getHibernateTemplate().addFilter(filters);
		
	}
	
	public void removeFilter(String... filterNames) 
	{
		this.getHibernateTemplate().removeFilter(filterNames);
	}

	
	/**
	 * Returns a new mutable list holding the page's rows, or an immutable empty list when the
	 * template returns null or no rows.
	 */
	public List<PO> findAll(String entityName,int page,int pageSize) 
	{
		List<? extends Serializable> data = this.findList(entityName,page,pageSize);
		if(data != null && data.size() > 0)
		{
			List<PO> dataList = new ArrayList<PO>();
			for (Iterator<? extends Serializable> it = data.iterator();it.hasNext();) 
			{
				dataList.add((PO)it.next());
			}
			return dataList;
		}
		return Collections.emptyList(); 
	}
	
	public List<PO> findByExample(PO example,int page,int pageSize)
	{
		return this.getHibernateTemplate().findByExample(example,page,pageSize);
	}
	
	/**
	 * Limits rows to those whose createUnit is among the permission units PremissionUtil computes
	 * from the given unit and the entity name split at its first underscore. For example,
	 * "crm_order" gives "crm" and "order". With no underscore, or one at position 0, the whole
	 * name is the first part and the second part stays null.
	 */
	public List<PO> findAllWithPremission(String unit,String entityName, int page, int pageSize) 
	{
		String hql = "from " + entityName + " where createUnit in (:units)";
		String[] nameParts = new String[2];
		int index = entityName.indexOf("_");
		if(index > 0)
		{
			nameParts[0] = entityName.substring(0, index);
			nameParts[1] = entityName.substring(index + 1);
		}
		else
		{
			nameParts[0] = entityName;
		}
		
		List<String> units = PremissionUtil.INSTANCE.findPremissionUnits(unit,nameParts[0], nameParts[1]);
		// When no units come back, the query falls back to the caller's own unit, so the result is
		// still restricted to that unit.
		if(units==null||units.isEmpty())
		{
			units = new ArrayList<String>();
			units.add(unit);
		}
		List<? extends Serializable> data = this.getHibernateTemplate().findByHQL(hql, "units" ,units, page, pageSize,Serializable.class);
		if(data != null && data.size() > 0)
		{
			List<PO> dataList = new ArrayList<PO>();
			for (Iterator<? extends Serializable> it = data.iterator();it.hasNext();) 
			{
				dataList.add((PO)it.next());
			}
			return dataList;
		}
		return Collections.emptyList();
	}

}

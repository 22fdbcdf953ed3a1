/*
 * Data access for dynamic entities addressed by entity name, built on a Hibernate-style template,
 * an SQL template and an entity metadata service. Each of these is fetched lazily from DBUitl or
 * the OSGi registry unless it was injected. Single-entity and collection writes pass straight to
 * the template. Key-list lookups and deletes build an HQL IN query and split the keys into chunks
 * of 200 or 500, except for composite keys, which are handled one at a time. Every entity or
 * property name placed into HQL first passes checkName, and findByMultiKeys inlines key values
 * after doubling single quotes.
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
import com.syrotro.ecp.service.tool.DBUitl;
import com.syrotro.ecp.service.tool.OSGiUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeneralDynamicDao<PO extends DynamicEntity> implements IGeneralDynamicDao<PO> {
	private IHibernateTemplate hibernateTemplate;
	private IEntityMetadataService metadataService;

	private ISQLTemplate sqlTemplate;

	/**
	 * Resolves the template on first use and caches it, so a template injected through
	 * setHibernateTemplate before that point takes precedence.
	 */
	protected IHibernateTemplate getHibernateTemplate() {
		if (this.hibernateTemplate == null) {
			this.hibernateTemplate = DBUitl.getHibernateTemplate();
		}
		return this.hibernateTemplate;
	}

	public void setHibernateTemplate(IHibernateTemplate newhibernateTemplate) {
		this.hibernateTemplate = newhibernateTemplate;
	}
	
	protected ISQLTemplate getSqlTemplate() {
		if (this.sqlTemplate == null) {
			this.sqlTemplate = DBUitl.getSqlTemplate();
		}
		return this.sqlTemplate;
	}

	public void setSqlTemplate(ISQLTemplate newsqlTemplate) {
		this.sqlTemplate = newsqlTemplate;
	}
	
	/**
	 * The registry lookup is retried on each call while the field is still null. A
	 * RuntimeException is thrown while the service is unpublished, so this method never returns
	 * null.
	 */
	protected IEntityMetadataService getMetadataService() {
		if (this.metadataService == null) {
			this.metadataService = OSGiUtil.getService(IEntityMetadataService.class);
		}
		if (this.metadataService == null) {
			throw new RuntimeException("服务" + IEntityMetadataService.class.getName() + "还未发布成功!");
		}
		return this.metadataService;
	}
	
	public void setMetadataService(IEntityMetadataService newmetadataService) {
		this.metadataService = newmetadataService;
	}
	
	public void persist(PO entity) {
		getHibernateTemplate().persist(entity);
	}

	public void update(PO entity) {
		getHibernateTemplate().update(entity);
	}

	public void delete(PO entity) {
		getHibernateTemplate().delete(entity);
	}
	
	/**
	 * 校验实体名或属性名只由标识符字符和点组成.
	 * @param name 名称
	 * @return 原名称
	 */
	private static String checkName(String name) {
		// Accepts only Java identifier characters and dots, and rejects null, empty input and
		// identifier-ignorable characters. For example, com.x.Order_Item passes, while Order where
		// 1=1 fails at the first space.
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("非法的名称: " + name);
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c != '.' && (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c))) {
				throw new IllegalArgumentException("非法的名称: " + name);
			}
		}
		return name;
	}

	@SuppressWarnings("unchecked")
	private List<? extends java.io.Serializable> findList(String entityName,int page, int pageSize){
		// Pages through every row of the entity with a plain from query, passing page and pageSize
		// to the template unchanged.
		return getHibernateTemplate().findByHQL("from "+checkName(entityName), page, pageSize,java.io.Serializable.class);
	}
	public void delete(Class<PO> c, Serializable primaryKey) {
		delete(c.getName(),primaryKey);
	}

	public PO find(Class<PO> entity, Serializable primaryKey) {
		return find(entity.getName(),primaryKey);
	}

	@SuppressWarnings("unchecked")
	public PO find(String entityName,
			 Serializable primaryKey) {
		// The cast is unchecked, so an entity name mapped to a different type fails only where the
		// caller uses the result as PO.
		return (PO)getHibernateTemplate().find(entityName,primaryKey);
	}
	
	/**
	 * The collection variants hand the whole collection to the template's batch methods in a
	 * single call.
	 */
	public void persist(Collection<PO> entities) {
		getHibernateTemplate().saveAllEntity(entities);
	}

	public void update(Collection<PO> entities) {
		getHibernateTemplate().updateAllEntity(entities);
	}

	public void delete(Collection<PO> entities) {
		getHibernateTemplate().deleteAllEntity(entities);
	}

	public void delete(String entityName, Serializable primaryKey) {
		getHibernateTemplate().delete(entityName, primaryKey);
	}
	
	public void delete(String entityName, Map<String, Object> keys) {
		getHibernateTemplate().delete(entityName, keys);
	}

	/**
	 * 批量删除
	 */
	public void deleteByPrimaryKeys(String entityName, List<? extends Serializable> primaryKeys) {
		// Resolves the primary key's property name from metadata, so callers pass only the key
		// values.
		String primaryKeyProperty = getMetadataService().getPrimaryKeyProperty(entityName);
		deleteByPropertyKeys(entityName,primaryKeyProperty,primaryKeys);
	}
	/**
	 * 按属性列表批量删除
	 * @param entityName
	 * @param propertyName
	 * @param keys
	 */
	public void deleteByPropertyKeys(String entityName, String propertyName,
			List<? extends Serializable> keys) {
		// A null, empty or null-first list is a no-op. Only the first key is inspected below, both
		// for null and for its type and length.
		if(keys == null || keys.size() == 0 || keys.get(0) == null)
			return;
		// Composite-key case: the entity has more than one primary key column and the first key's
		// class name equals the name reported by getPrimaryKeyProperty. In that case each key
		// object is deleted individually rather than through an IN list.
		if(getMetadataService()!=null && getMetadataService().getPrimaryKeyColumn(entityName).length >1
				&& getMetadataService().getPrimaryKeyProperty(entityName).equals(keys.get(0).getClass().getName()))
		{
			for (Serializable primaryKey : keys) {
				getHibernateTemplate().delete(entityName, primaryKey);
			}
		}
		else
		{
			// The chunk size is chosen from the first key only. A string form longer than 10
			// characters gives 200 keys per statement, otherwise 500, which keeps the IN list
			// shorter when keys are long.
			int batchInSize = keys.get(0).toString().length() > 10 ? 200 : 500;
			String hql = "delete "+checkName(entityName)+" where "+checkName(propertyName)+" in (:keyList)";
			//不足一批，则直接执行
			if(keys.size() <= batchInSize)
			{
				getHibernateTemplate().bulkUpdate(hql, "keyList", keys);
			}
			else{
				// Worked example: 1050 keys of 12 characters give batchInSize 200 and mod 5.
				// Sublists 0-200 through 800-1000 run as five statements, and the remainder
				// 1000-1050 runs last.
				int mod = keys.size() / batchInSize;
				for (int i = 0; i < mod; i++) {
					int fromIndex = i*batchInSize;
					int toIndex = fromIndex + batchInSize;
					List<? extends Serializable> subList = keys.subList(fromIndex, toIndex);
					//批量删除
					getHibernateTemplate().bulkUpdate(hql, "keyList", subList);
				}
			    //最后不足一批的单独执行
			    if(keys.size() % batchInSize != 0){
			    	List<? extends Serializable> lastList = keys.subList(mod*batchInSize, keys.size());
			    	getHibernateTemplate().bulkUpdate(hql, "keyList", lastList);
			    }
			}
		}
	}
	
	@SuppressWarnings("unchecked")
    public List<PO> findByMultiKeys(String entityName,List<Map<String,Object>> multiKeys)
    {
		// Returns an immutable empty list when there are no key maps or the first one is null.
		if( multiKeys == null || multiKeys.size() == 0 || multiKeys.get(0) == null)
			return Collections.emptyList();
        List<PO> dataList  = new ArrayList<PO>();
        List<String> queryList = new ArrayList<String>();
        StringBuffer query = new StringBuffer();
        
        // Each map becomes one parenthesised AND group, and groups are joined by OR. For example,
        // {code=O'Neil, seq=3} yields (code = 'O''Neil' and seq = 3): Number values stay unquoted,
        // and the order of terms follows the map's iteration.
        for( Map keyMap : multiKeys )
        {
            StringBuffer keyCondition = new StringBuffer();
            if( StringUtil.isNotEmptyString(query.toString()))
                query.append(" or ");
            query.append("(");
            for (Iterator<Map.Entry<String, Object>> iter = keyMap.entrySet().iterator(); iter.hasNext();) {
            	Map.Entry<String, Object> entry = iter.next();
            	String keyName = checkName(entry.getKey());
            	Object keyValue = entry.getValue();
            	if( StringUtil.isNotEmptyString(keyCondition.toString()))
	                keyCondition.append(" and "); 
	            keyCondition.append(keyName).append(" = ");
	            if(!(keyValue instanceof Number))
	            	keyCondition.append("'");
	            // 单引号转义，防止注入
	            keyCondition.append(String.valueOf(keyMap.get(keyName)).replace("'", "''"));
	            if(!(keyValue instanceof Number))
	            	keyCondition.append("'");
            }
            if( StringUtil.isNotEmptyString(keyCondition.toString())){
                query.append(keyCondition.toString());
            }
            query.append(")");
            //防止语句过长，超过长度则分段查询
            if(query.length() > 7800){
            	queryList.add(query.toString());
                query = new StringBuffer();
            }
        }
        if(query.length() > 0)
            queryList.add(query.toString());
        
        // Each slice runs as a separate query, and results are concatenated in slice order without
        // removing duplicates.
        for (String queryStr : queryList) {
        	String hql ="from "+checkName(entityName)+" where "+queryStr;
			dataList.addAll((List) getHibernateTemplate().findByHQL(hql,IPersistObject.class));
		}
        return dataList;
    }
	/**
	 * 按主键批量查询
	 */
	public List<PO> findByPrimaryKeys(String entityName, List<? extends Serializable> primaryKeys) {
		String primaryKeyProperty = getMetadataService().getPrimaryKeyProperty(entityName);
		return findByPropertyKeys(entityName,primaryKeyProperty,primaryKeys);
	}
	/**
	 * 按属性列表批量查询
	 * @param entityName
	 * @param propertyName
	 * @param keys
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<PO> findByPropertyKeys(String entityName, String propertyName, List<? extends Serializable> keys) {
		// Uses the raw EMPTY_LIST, which is immutable, so callers must not add to the returned
		// list in this case.
		if(keys == null || keys.size() == 0 || keys.get(0) == null)
			return Collections.EMPTY_LIST;
		List<PO> dataList  = new ArrayList<PO>();
		// Uses the same composite-key test as deleteByPropertyKeys; matching keys are loaded one
		// at a time, and the template's find result for each key is added in key order.
		if(getMetadataService() != null 
				&& getMetadataService().getPrimaryKeyColumn(entityName).length >1 
				&& getMetadataService().getPrimaryKeyProperty(entityName).equals(keys.get(0).getClass().getName()))
		{
			for (Serializable primaryKey : keys) {
				dataList.add((PO) getHibernateTemplate().find(entityName,primaryKey));
			}
			return dataList;
		}
		// Same chunking rule: for example, 1200 short numeric keys give chunks of 500, so two full
		// queries cover 0-1000 and a third covers the remaining 200.
		int batchInSize = keys.get(0).toString().length() > 10 ? 200 : 500;
		String hql = "from "+checkName(entityName)+" where "+checkName(propertyName)+" in (:keyList)";
		//不足一批，则直接执行
		if(keys.size() <= batchInSize)
		{
			// A key list that fits in one chunk returns the template's list directly instead of
			// copying it into dataList.
			return (List) getHibernateTemplate().findByHQL(hql, "keyList", keys,IPersistObject.class);
		}
	    int mod = keys.size() / batchInSize;
	    for (int i = 0; i < mod; i++) {
	        int fromIndex = i*batchInSize;
			int toIndex = fromIndex + batchInSize;
			List<? extends Serializable> subList = keys.subList(fromIndex, toIndex);
			//批量查询
			dataList.addAll((List) getHibernateTemplate().findByHQLWithoutRowNumLimit(hql, "keyList", subList,IPersistObject.class));
	    }
	    //最后不足一批的单独执行
	    if(keys.size() % batchInSize != 0){
	    	List<? extends Serializable> lastList = keys.subList(mod*batchInSize, keys.size());
			dataList.addAll((List) getHibernateTemplate().findByHQL(hql, "keyList", lastList,IPersistObject.class));
	    }

	    return dataList;
	}

	
	public PO find(String entityName, Map<String, Object> keys) {
		return (PO) getHibernateTemplate().find(entityName, keys);
	}

	public PO merge(PO entity) {
		return getHibernateTemplate().merge(entity);
	}

	public void evict(PO entity) {
		getHibernateTemplate().evict(entity);
	}

	public Object doInHibernate(String entityName,IHibernateCallBack callback) {
		return getHibernateTemplate().doInHibernate(entityName,callback);
	}

	public void addFilter(HibernateFilterEntity... filters) {
		getHibernateTemplate().addFilter(filters);
	}

	public void removeFilter(String... filterNames) {
		getHibernateTemplate().removeFilter(filterNames);
	}
	
	/**
	 * Copies the rows into a new mutable list, casting each element to PO. A null or empty result
	 * gives an immutable empty list instead.
	 */
	public List<PO> findAll(String entityName, int page, int pageSize) {
		List<? extends Serializable> data =  findList(entityName,page,pageSize);
		if(data != null && data.size() > 0){
			List<PO> dataList  = new ArrayList<PO>();
			for(Iterator<? extends Serializable> it = data.iterator();it.hasNext();){
				dataList.add((PO)it.next()); 
			}
			return dataList;
		}
		return Collections.emptyList();
	}

	public List<PO> findByExample(PO example, int page, int pageSize) {
		return getHibernateTemplate().findByExample(example,page,pageSize);
	}

	public List<PO> findAllWithPremission(String unit, String entityName, int page, int pageSize) {
		// checkName runs before indexOf, so a null or malformed entity name is rejected before the
		// name is split.
		String hql = "from " + checkName(entityName) + " where createUnit in (:units)";
		String[] nameParts = new String[2];
		// Splits at the first underscore: HR_Employee gives HR and Employee. A name without an
		// underscore, or one starting with it, keeps the whole name and leaves the second part
		// null.
		int index = entityName.indexOf("_");
		if (index > 0) {
			nameParts[0] = entityName.substring(0, index);
			nameParts[1] = entityName.substring(index + 1);
		} else {
			nameParts[0] = entityName;
		}

		List<String> units = PremissionUtil.INSTANCE.findPremissionUnits(unit, nameParts[0], nameParts[1]);
		if (units == null) {
			units = new ArrayList<String>();
		}
		// When no permission units come back, the query falls back to the caller's own unit, so
		// the IN list is never empty.
		if (units.isEmpty()) {
			units.add(unit);
		}

		List<? extends Serializable> data = getHibernateTemplate().findByHQL(hql, "units",
				units, page, pageSize, java.io.Serializable.class);

		if (data != null && data.size() > 0) {
			List<PO> dataList = new ArrayList<PO>();
			for (Iterator<? extends Serializable> it = data.iterator(); it.hasNext();) {
				dataList.add((PO) it.next());
			}
			return dataList;
		}
		return Collections.emptyList();
	}
}

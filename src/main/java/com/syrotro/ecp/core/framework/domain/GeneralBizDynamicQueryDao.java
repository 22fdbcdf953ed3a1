/*
 * Extends GeneralBizDynamicDao with paged HQL queries built from a caller-supplied where-clause
 * string, a row count built from a property-to-value map, and a unit-scoped findAll. Queries run
 * through the inherited, lazily resolved Hibernate template. findNumberByFilter relies on getHql
 * both to write the where clause and to remove null-valued entries from the same map before that
 * map is bound as named parameters.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.PremissionUtil;
import com.syrotro.ecp.service.entity.DynamicEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeneralBizDynamicQueryDao<PO extends DynamicEntity> extends GeneralBizDynamicDao<PO> implements IGeneralBizDynamicQueryDao<PO> {

	/**
	 * filters is inserted verbatim after "where" and its named parameters are bound from params,
	 * so the string must be a complete HQL condition.
	 */
	@Override
	public List<PO> findListByPageWithCondition(String entityName, String filters, Map<String, Object> params, int pageIndex, int pageSize) {
		String hql = " from " + entityName + " where " + filters;
        return (List) this.getHibernateTemplate().findByHQL(hql, params, pageIndex, pageSize, DynamicEntity.class);
	}

	/**
	 * The option argument is not used; the result is the same as findListByPageWithCondition's.
	 */
	@Override
	public List<PO> findListByPageWithConditionOption(String entityName, String filters, Map<String, Object> params, int pageIndex, int pageSize,
			FindOption option) {
		return this.findListByPageWithCondition(entityName, filters, params, pageIndex, pageSize);
	}

	
	//根据 filters 查询数量
	@Override
	public int findNumberByFilter(String entityName, Map<String, Object> filters) {
		StringBuffer hql = new StringBuffer("select count(*) from ").append(entityName);
		
		// getHql must run before the query so that the map passed below holds only values that
		// match a :name placeholder.
		getHql(filters, hql);
		
		List<Number> dataList = this.getHibernateTemplate().findByHQLWithoutRowNumLimit(hql.toString(),filters, Number.class);
		// count(*) yields a single row; a null or empty result is reported as 0.
		return dataList !=null && !dataList.isEmpty() ? dataList.get(0).intValue() : 0;
	}
	
	//根据 filter 拼接查询hql，值为null的条件从 filter 中移除
	private void getHql(Map<String,Object> filter,StringBuffer hql){
		// An empty map leaves the HQL with no alias or where clause, so every row is counted.
		if(!filter.isEmpty()){
			final String and = " and";
			final String eq = " = :" ;
			final String in = " in (:" ;
			final String isNull = " is null";
			hql.append(" p where");
			List<String> remove = null;
			Iterator<Map.Entry<String, Object>> it = filter.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, Object> entry = it.next();
				final String key = entry.getKey();
				Object value = entry.getValue();
				if(value == null){
					hql.append(" p.").append(key).append(isNull).append(and);
					if(remove == null){remove = new ArrayList<String>();}
					remove.add(key);
					continue;
				}
				// Collections and arrays become an in-list bound to the whole value. For example,
				// {status=A, ids=[1,2], owner=null}, iterated in that order, yields " p where
				// p.status = :status and p.ids in (:ids) and p.owner is null".
				if(Collection.class.isAssignableFrom(value.getClass()) || value.getClass().isArray()){
					hql.append(" p.").append(key).append(in).append(key).append(")").append(and);
					continue;
				}
				hql.append(" p.").append(key).append(eq).append(key).append(and);
			}
			// Keys are removed after iteration so the entrySet iterator is not invalidated; this
			// changes the caller's map.
			if(remove != null && !remove.isEmpty()){
				for(String r : remove){
					filter.remove(r);
				}
			}
			// Drops the trailing " and" left after the last condition.
			hql.delete(hql.length()-and.length(), hql.length());
		}
	}

	/**
	 * Same unit-scoped query as the parent's findAllWithPremission, except the units list from
	 * PremissionUtil is used exactly as returned, with no fallback to the caller's unit.
	 */
	public List<PO> findAll(String unit,String entityName, int page,int pageSize) {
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

/*
 * Builds HQL strings for one entity name and runs them through the inherited Hibernate template.
 * The results are pages of business objects, property values or a row count. Condition text is
 * appended after a where clause. Map filters are turned into HQL by QueryUtil, and their entries
 * are passed as query parameters. The option-taking methods reuse the plain ones, and the
 * permission query limits rows to the units PremissionUtil returns.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.PremissionUtil;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.core.framework.tool.QueryUtil;
import com.syrotro.ecp.service.dataaccess.EntityDAO;
import com.syrotro.ecp.service.model.IBusinessObject;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenDomainQueryDao<BO extends IBusinessObject> extends EntityDAO<BO> implements IGenDomainQueryDao<BO> {
	/**
	 * Set only by the String constructor and read by every query through getEntityName; the other
	 * two constructors leave it null.
	 */
	private String entityName;
	/**
	 * Set only by the Class constructor; getBOClass passes it to the template as the result type.
	 */
	private Class<BO> boCls;
	
	protected GenDomainQueryDao(String newEntityName){
		this.entityName = newEntityName;
	}
	
	protected String getEntityName(){
		return this.entityName;
	}
	
	GenDomainQueryDao(Class<BO> newBoCls) {
        this.boCls = newBoCls;
    }
	
	public GenDomainQueryDao(){
	}
	
	@SuppressWarnings("unchecked")
    public Class<BO> getBOClass() {
        return boCls;
	}

	public List<BO> findListByPageWithCondition(String filters, int pageIndex,
			int pageSize) {
		StringBuffer hql = new StringBuffer(" from ").append(getEntityName());
		if(StringUtil.isNotEmptyString(filters)){
			// Callers may write the condition as a continuation such as "and status = 1". The
			// first three characters are then cut, so the query becomes " from X where  status =
			// 1".
			String result = filters.trim();
			if(result.startsWith("and")){
				result = result.substring(3);
			}
			hql.append(" where ").append(result);
		}
		return getHibernateTemplate().findByHQL(hql.toString(), pageIndex, pageSize, getBOClass());
	}

	public List<BO> findListByPageWithCondition(QueryOption queryOption,
			int pageIndex, int pageSize) {
		StringBuffer hql = new StringBuffer(" from ").append(getEntityName());
		String filters = null;
		// Defaults to an empty map so that the template still receives a parameter map when
		// queryOption is null.
		Map<String, Object> param = new HashMap<String, Object>();
		if(queryOption != null){
			filters = queryOption.getHql();
			param = queryOption.getParam();
		}
		if(StringUtil.isNotEmptyString(filters)){
			String result = filters.trim();
			if(result.startsWith("and")){
				result = result.substring(3);
			}
			hql.append(" where ").append(result);
		}
		return getHibernateTemplate().findByHQL(hql.toString(), param, pageIndex, pageSize, getBOClass());
	}

	public List<BO> findListByPageWithConditionOption(String filters,
			int pageIndex, int pageSize, FindOption option) {
		// option 参数目前未使用
		return findListByPageWithCondition(filters, pageIndex, pageSize);
	}
	
	public List<BO> findListByPageWithConditionOption(QueryOption queryOption,
			int pageIndex, int pageSize, FindOption option){
		return findListByPageWithCondition(queryOption, pageIndex, pageSize);
	}

	public <T> List<T> findPropertyByKey(String newentityName, String propertyName,
			Map<String, Object> keyValue, Class<T> entity, int pageIndex,
			int pageSize, FindOption option) {
		StringBuilder hql = new StringBuilder("select p.").append(propertyName).append(" from ")
				.append(newentityName).append(" p");
		if (keyValue != null && !keyValue.isEmpty()) {
			hql.append(" where ");
			// genHql appends conditions for the keyValue entries, and the same map is then passed
			// to the template as the query's parameters.
			QueryUtil.INSTANCE.genHql(keyValue, hql);
		}
		// A negative pageIndex turns paging off, and every matching row is returned.
		if (pageIndex < 0) {
			return getHibernateTemplate().findByHQLWithoutRowNumLimit(hql.toString(),
					keyValue, entity);
		}
		return getHibernateTemplate() .findByHQL(hql.toString(), keyValue, pageIndex,
				pageSize, entity);
	}

    public List<BO> findListByFilter(Map<String, Object> filter, int pageIndex, int pageSize) {
		StringBuilder hql = new StringBuilder("from ").append(getEntityName());
		if (filter != null && !filter.isEmpty()) {
			// The alias p is added only together with the where clause, so an empty filter gives a
			// plain "from X".
			hql.append(" p where ");
			QueryUtil.INSTANCE.genHql(filter, hql);
		}
		return getHibernateTemplate().findByHQL(hql.toString(), filter, pageIndex, pageSize, getBOClass());

	}

	@Override
	public int findCountByCondition(Map<String, Object> filter){
		StringBuilder hql = new StringBuilder("select count(*) from ")
				.append(getEntityName());
		if (filter != null && !filter.isEmpty()) {
			hql.append(" p where ");
			QueryUtil.INSTANCE.genHql(filter, hql);
		}
		List<Number> dataList = getHibernateTemplate().findByHQLWithoutRowNumLimit(hql.toString(), filter, Number.class);
		// Reads the count from the first row as an int; a null or empty result gives 0.
		return dataList != null && !dataList.isEmpty() ? dataList.get(0).intValue(): 0;
	}


	@Override
	public List<BO> findAllWithPremission(String unit,int page,int pageSize){
		// createUnit must be one of the units PremissionUtil returns for the given unit and this
		// entity. That list is bound to the named parameter units.
		String hql = "from " + getEntityName()+" where " + "createUnit in (:units)";
		List<String> units = PremissionUtil.INSTANCE.findPremissionUnits(unit, getEntityName());
		return getHibernateTemplate().findByHQL(hql,"units",units,page,pageSize,getBOClass());
	}
}

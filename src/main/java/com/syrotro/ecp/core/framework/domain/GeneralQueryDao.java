/*
 * Builds HQL queries against the entity named by getEntityName and runs them through the Hibernate
 * template inherited from EntityDAO, returning rows typed by getPOClass. Filters arrive as a
 * string condition, as a QueryOption with HQL and named parameters, or as a map that
 * QueryUtil.genHql turns into a where clause after ' p where '. Subclasses supply the entity name
 * and class by overriding the two getters; the unit-aware subclasses add a createUnit entry before
 * calling these methods.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.PremissionUtil;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.core.framework.tool.QueryUtil;
import com.syrotro.ecp.service.dataaccess.EntityDAO;
import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 描述: 通用查询Dao，用于执行有复杂条件的数据查询操作
 * 
 */
public class GeneralQueryDao<PO extends AbstractEntity> extends EntityDAO<PO> implements IGeneralQueryDao<PO> {

    /**
     * 获得查询的实体类型名称。
     * 
     * @return 实体类型名称。
     */
    protected String getEntityName() {
        // The base returns null, so a query here names a real entity only when a subclass
        // overrides this method.
        return null;
    }

    public Class<PO> getPOClass() {
        return null;
    }

    public List<PO> findListByPageWithCondition(String filters, int pageIndex, int pageSize) {
        StringBuffer hql = new StringBuffer(" from ").append(getEntityName());
        if (StringUtil.isNotEmptyString(filters)) {
            String result = filters.trim();
            // A leading and is dropped so that conditions written to follow another clause still
            // form a where clause. Example: ' and code = 1' trims to 'and code = 1' and then
            // becomes ' code = 1'.
            if (result.startsWith("and")) {
                result = result.substring(3);
            }
            hql.append(" where ").append(result);
        }
        return getHibernateTemplate().findByHQL(hql.toString(), pageIndex, pageSize, getPOClass());
    }

    public List<PO> findListByPageWithCondition(QueryOption queryOption, int pageIndex, int pageSize) {
        StringBuffer hql = new StringBuffer(" from ").append(getEntityName());
        String filters = null;
        Map<String,Object> param = new HashMap<String,Object>();
        // A null queryOption means no filter and an empty parameter map.
        if (queryOption != null) {
        	filters = queryOption.getHql();
        	param = queryOption.getParam();
        }
        if (StringUtil.isNotEmptyString(filters)) {
            String result = filters.trim();
            if (result.startsWith("and")) {
                result = result.substring(3);
            }
            hql.append(" where ").append(result);
        }
        return getHibernateTemplate().findByHQL(hql.toString(), param, pageIndex, pageSize, getPOClass());
    }

	public List<PO> findListByPageWithConditionOption(String filters, int pageIndex, int pageSize, FindOption option) {
		return findListByPageWithCondition(filters, pageIndex, pageSize);
	}
	
	public List<PO> findListByPageWithConditionOption(QueryOption queryOption, int pageIndex, int pageSize, FindOption option) {
		return findListByPageWithCondition(queryOption, pageIndex, pageSize);
	}

	@Override
	public <T> List<T> findPropertyByKey(String entityName, String propertyName, Map<String, Object> keyValue, Class<T> entity, int pageIndex, int pageSize, FindOption option) {
		StringBuilder hql = new StringBuilder("select p.").append(propertyName).append(" from ").append(entityName).append(" p");
		// With no keys the select has no where clause and lists the property for every row.
		if (keyValue != null && !keyValue.isEmpty()) {
			hql.append(" where ");
			QueryUtil.INSTANCE.genHql(keyValue, hql);
		}
		// A negative pageIndex such as -1 turns paging off and returns every match.
		if(pageIndex<0){
			return getHibernateTemplate().findByHQLWithoutRowNumLimit(hql.toString(), keyValue, entity);
		}
		return getHibernateTemplate().findByHQL(hql.toString(), keyValue, pageIndex, pageSize, entity);
	}
	
	@Override
	public List<PO> findListByFilter(IEcpDataContext context, Map<String, Object> filter, int pageIndex, int pageSize) {
		StringBuilder hql = new StringBuilder("from ").append(getEntityName());
		if (filter != null && !filter.isEmpty()) {
			hql.append(" p where ");
			QueryUtil.INSTANCE.genHql(filter, hql);
		}
		return getHibernateTemplate().findByHQL(hql.toString(), filter, pageIndex, pageSize, getPOClass());
	}

	@Override
	public int countByCondition(IEcpDataContext context, Map<String, Object> filter) {
		StringBuilder hql = new StringBuilder("select count(*) from ").append(getEntityName());
		if (filter != null && !filter.isEmpty()) {
			hql.append(" p where ");
			QueryUtil.INSTANCE.genHql(filter, hql);
		}
		List<Number> dataList = getHibernateTemplate().findByHQLWithoutRowNumLimit(hql.toString(), filter, Number.class);
		// count(*) comes back as a Number; a null or empty result is reported as 0.
		return dataList != null && !dataList.isEmpty() ? dataList.get(0).intValue() : 0;
	}

	@Override
	public List<PO> findAllWithPremission(String unit, int page, int pageSize) {
		// Unlike the map-based methods, the unit list is bound under the parameter name units, and
		// no other filter is applied.
		String hql = "from " + getEntityName() + " where createUnit in (:units)";
		List<String> units = PremissionUtil.INSTANCE.findPremissionUnits(unit, getEntityName());
		return getHibernateTemplate().findByHQL(hql, "units", units, page, pageSize, getPOClass());
	}
}

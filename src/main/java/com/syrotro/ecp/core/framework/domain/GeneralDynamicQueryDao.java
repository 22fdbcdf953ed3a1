/*
 * Builds HQL text for a dynamic entity whose name is given at call time and runs it through the
 * inherited Hibernate template. There are two queries: a paged list query with an optional where
 * clause, and a count query built from a filter map. The class adds no state of its own to
 * GeneralDynamicDao.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.QueryUtil;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * @ClassName GeneralDynamicQueryDao
 */
public class GeneralDynamicQueryDao<PO extends DynamicEntity>  extends GeneralDynamicDao<PO>  implements IGeneralDynamicQueryDao<PO>  {

	public GeneralDynamicQueryDao() {
		
	}
	
	public List<PO> findListByPageWithCondition(String entityName, String filters, Map<String, Object> params, int pageIndex, int pageSize) {
		StringBuffer hql = new StringBuffer(" from ").append(entityName);
		// The filter text is trimmed and a leading "and" is removed so it can follow "where"
		// directly; for example "  and p.x = :x" becomes " from E where  p.x = :x".
		if (StringUtil.isNotEmptyString(filters)) {
			String result = filters.trim(); 
			if (result.startsWith("and"))  
				result = result.substring(3);  
			hql.append(" where ").append(result);
		}
		// Rows are requested as DynamicEntity and cast through a raw List to PO.
		return (List) getHibernateTemplate().findByHQL(hql.toString(), params, pageIndex, pageSize, DynamicEntity.class);
	}
	
	/**
	 * option is ignored, so the result matches findListByPageWithCondition exactly.
	 */
	public List<PO> findListByPageWithConditionOption(String entityName, String filters, Map<String, Object> params, int pageIndex, int pageSize, FindOption option) {
		return this.findListByPageWithCondition(entityName, filters, params, pageIndex, pageSize);
	}
	
	public int findNumberByFilter(String entityName, Map<String, Object> filters) {
		StringBuilder hql = new StringBuilder("select count(*) from ").append(entityName);
		if (filters != null && !filters.isEmpty()) {
			// The alias p and the where keyword are added only when there are filters; QueryUtil
			// then appends the conditions after them.
			hql.append(" p where ");
			QueryUtil.INSTANCE.genHql(filters, hql);
		}
		// The same filters map is also passed as the query parameters, and no row limit applies to
		// the count.
		List<Number> dataList = getHibernateTemplate()
				.findByHQLWithoutRowNumLimit(hql.toString(), filters, Number.class);
		// A null or empty result gives 0; otherwise the first value is narrowed, so a count of 42
		// returned as a Long becomes the int 42.
		return (dataList == null || dataList.isEmpty()) ? 0 : dataList.get(0).intValue();
	}

}

/*
 * Restricts base-document queries to records whose createUnit is among the units PremissionUtil
 * returns for the caller's unit and the entity. Each override resolves that unit list, stores it
 * under the key createUnit in the caller's QueryOption or filter map, and then calls the matching
 * superclass method without the unit argument. The caller's QueryOption or map is changed in
 * place, so it still holds the createUnit entry after the call.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.PremissionUtil;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.service.entity.AbstractEntity;

import java.util.List;
import java.util.Map;

/**
 * 描述:对基础单据增加根据登陆部门进行过滤的功能
 */
public class GeneralOrgBizQueryDao <PO extends AbstractEntity> extends GeneralBizQueryDao<PO> implements
		IGeneralOrgBizQueryDao<PO> {

	@Override
	public List<PO> findListByPageWithCondition(String newUnit,
			QueryOption newQueryOption, int newPageIndex, int newPageSize) {
		// newQueryOption and its param map are dereferenced here, so neither may be null.
		List<String> createUnits = PremissionUtil.INSTANCE.findPremissionUnits(newUnit, getEntityName());
    	newQueryOption.getParam().put("createUnit", createUnits);
    	// A null HQL is turned into an empty string first, so the text null never precedes the
    	// appended clause; the named parameter in the clause matches the createUnit key put just
    	// above.
    	newQueryOption.setHql((newQueryOption.getHql() == null ? "" : newQueryOption.getHql()) + " and createUnit in (:createUnit)");
		return super.findListByPageWithCondition(newQueryOption, newPageIndex, newPageSize);
	}
	
	@Override
	public List<PO> findListByPageWithConditionOption(String newUnit,
			QueryOption newQueryOption, int newPageIndex, int newPageSize,
			FindOption newOption) {
		List<String> createUnits = PremissionUtil.INSTANCE.findPremissionUnits(newUnit, getEntityName());
    	newQueryOption.getParam().put("createUnit", createUnits);
    	newQueryOption.setHql((newQueryOption.getHql() == null ? "" : newQueryOption.getHql()) + " and createUnit in (:createUnit)");
		return super.findListByPageWithConditionOption(newQueryOption, newPageIndex, newPageSize, newOption);
	}

	@Override
	public <T> List<T> findPropertyByKey(String newUnit,String newEntityName,
			String newPropertyName, Map<String, Object> newParams,
			Class<T> newEntity, int newPageIndex, int newPageSize,
			FindOption newOption) {
		// Uses the entity name passed in rather than getEntityName(), so the unit list follows
		// whichever entity is being queried.
		List<String> createUnits = PremissionUtil.INSTANCE.findPremissionUnits(newUnit, newEntityName);
    	newParams.put("createUnit", createUnits);
		return super.findPropertyByKey(newEntityName, newPropertyName, newParams, newEntity, newPageIndex, newPageSize, newOption);
	}
	
	@Override
	public List<PO> findListByFilter(String newUnit,
			Map<String, Object> newFilter, int newPageIndex, int newPageSize) {
		List<String> createUnits = PremissionUtil.INSTANCE.findPremissionUnits(newUnit, getEntityName());
    	newFilter.put("createUnit", createUnits);
		return super.findListByFilter(newFilter, newPageIndex, newPageSize);
	}
	
	@Override
	public int findCountByCondition(String newUnit,
			Map<String, Object> newFilter) {
		List<String> createUnits = PremissionUtil.INSTANCE.findPremissionUnits(newUnit, getEntityName());
    	newFilter.put("createUnit", createUnits);
		return super.findCountByCondition(newFilter);
	}
}

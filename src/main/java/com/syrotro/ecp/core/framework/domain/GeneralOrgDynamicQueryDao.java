/*
 * Counts dynamic-entity rows matching a filter, limited to createUnit values from PremissionUtil
 * for the given unit and entity; the unit list is added to the caller's filter map before the
 * superclass count runs.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.tool.PremissionUtil;
import com.syrotro.ecp.service.entity.DynamicEntity;

import java.util.List;
import java.util.Map;

public class GeneralOrgDynamicQueryDao<PO extends DynamicEntity> extends GeneralDynamicQueryDao<PO> implements IGeneralOrgDynamicQueryDao<PO>  {

	@Override
	public int findNumberByFilter(String newUnit, String newEntityName, Map<String, Object> newFilters) {
		List<String> createUnits = PremissionUtil.INSTANCE.findPremissionUnits(newUnit, newEntityName);
		newFilters.put("createUnit", createUnits);
		return super.findNumberByFilter(newEntityName, newFilters);
	}
}

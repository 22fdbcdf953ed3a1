/*
 * Adds to the general dynamic query DAO a count of records matching a user-scoped filter map.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.service.entity.DynamicEntity;

import java.util.Map;

public interface IGeneralOrgDynamicQueryDao<PO extends DynamicEntity> extends IGeneralDynamicQueryDao<PO> {
	
	public int findNumberByFilter(String userId, String typeId, Map<String,Object> filterMap);
}

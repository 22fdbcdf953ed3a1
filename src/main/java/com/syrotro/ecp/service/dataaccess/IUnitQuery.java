/*
 * Declares lookups over a unit hierarchy keyed by unit code strings: yes/no tests on a unit,
 * ancestor and descendant lists that include the given unit, the group unit, and user lookups by
 * unit and role.
 */
package com.syrotro.ecp.service.dataaccess;

import java.util.List;
import java.util.Map;

/**
 * Organisation (unit) hierarchy queries.
 */
public interface IUnitQuery {

	boolean isMiddleUnit(String compid);

	boolean isManageUnit(String unitcode);

	List<String> findAllParentUnitAndSelf(String compid);

	List<String> findAllChildUnitAndSelf(String compid);

	List<String> findAllParentControlUnitAndSelf(String compid);

	String getControlUnit(String unitcode);

	List<String> findAllChildControlUnitAndSelf(String compid);

	String findGroupUnit();

	String getUnitByOrgId(String orgId);

	List<String> findAllUserByDwdhAndRoleId(String dwdh, String roleId);

	Map<String, Object> getUserDetailByUserId(String userId, String loginCompId);
}

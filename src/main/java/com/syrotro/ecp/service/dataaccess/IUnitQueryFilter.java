package com.syrotro.ecp.service.dataaccess;

import java.util.List;

/**
 * Gives the units whose data a unit may see for a model (classId/typeId, both may be null).
 */
public interface IUnitQueryFilter {

	List<String> findPremissionUnits(String unit, String classId, String typeId);
}

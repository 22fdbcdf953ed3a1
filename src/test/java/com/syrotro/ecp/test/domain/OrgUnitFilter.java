package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.service.dataaccess.IUnitQueryFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An application's data-permission bean: unit ORGA may see ORGA and ORGB; notes the model it was asked about. */
public class OrgUnitFilter implements IUnitQueryFilter {

	static volatile String asked;

	@Override
	public List<String> findPremissionUnits(String unit, String classId, String typeId) {
		asked = unit + "/" + classId + "/" + typeId;
		return "ORGA".equals(unit) ? new ArrayList<String>(Arrays.asList("ORGA", "ORGB")) : new ArrayList<String>();
	}
}

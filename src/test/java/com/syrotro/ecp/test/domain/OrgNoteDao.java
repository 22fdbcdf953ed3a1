package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.domain.GeneralOrgQueryDao;

/** An application's org-filtered query DAO over the orbit note ("dmnorbit_t1", which has createUnit). */
public class OrgNoteDao extends GeneralOrgQueryDao<OrbitNotePO> {

	@Override
	protected String getEntityName() {
		return OrbitNoteTransfer.ENTITY;
	}

	@Override
	public Class<OrbitNotePO> getPOClass() {
		return OrbitNotePO.class;
	}
}

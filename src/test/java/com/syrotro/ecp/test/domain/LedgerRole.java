package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.domain.GeneralRole;

/** The ledger role: GeneralRole with the application's VO class. */
public class LedgerRole extends GeneralRole<LedgerVO, LedgerPO, LedgerDao, LedgerTransfer> {

	@Override
	public Class<LedgerVO> getVOClass() {
		return LedgerVO.class;
	}
}

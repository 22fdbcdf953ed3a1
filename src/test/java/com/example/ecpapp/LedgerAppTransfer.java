package com.example.ecpapp;

import com.syrotro.ecp.core.framework.annotations.Transfer;
import com.syrotro.ecp.test.domain.LedgerPO;
import com.syrotro.ecp.test.domain.LedgerTransfer;
import com.syrotro.ecp.test.domain.LedgerVO;

/** An application's @Transfer in its own package (named by basePackage in ecp-test.properties). */
@Transfer(poClass = LedgerPO.class, voClass = LedgerVO.class)
public class LedgerAppTransfer extends LedgerTransfer {
}

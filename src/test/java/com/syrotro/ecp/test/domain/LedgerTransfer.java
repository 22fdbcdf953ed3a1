/*
 * Copies code and title between LedgerVO and LedgerPO for GeneralRole; the list and
 * includeProperties variants delegate to the single-PO form.
 */
package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.model.AbstractValueObjectTransfer;

import java.util.List;

/** VO/PO copy of the ledger family. */
public class LedgerTransfer extends AbstractValueObjectTransfer<LedgerVO, LedgerPO> {

	@Override
	public LedgerVO toVO(LedgerPO po) {
		// A null PO gives a null VO.
		if (po == null) {
			return null;
		}
		// Every VO loaded from a PO gets state 1, and the ledger test shows that saving a VO in
		// state 1 writes nothing.
		return new LedgerVO(po.getCode(), po.getTitle(), 1);
	}

	@Override
	public LedgerVO toVO(LedgerPO po, String[] includeProperties) {
		// includeProperties is ignored, so every field is always copied.
		return toVO(po);
	}

	@Override
	public List<LedgerVO> toVO(List<LedgerPO> poList, String[] includeProperties) {
		return toVO(poList);
	}

	@Override
	public LedgerPO toPO(LedgerVO vo) {
		// The model state is not carried into the PO; only code and title are.
		LedgerPO po = new LedgerPO();
		po.setCode(vo.getCode());
		po.setTitle(vo.getTitle());
		return po;
	}
}

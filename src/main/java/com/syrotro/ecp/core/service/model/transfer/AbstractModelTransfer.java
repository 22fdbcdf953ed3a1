/*
 * Converts between value objects and persistence objects, one at a time or in lists. The list
 * methods here loop over the input and delegate each element to the single-object methods that a
 * subclass must supply.
 */
package com.syrotro.ecp.core.service.model.transfer;

import com.syrotro.ecp.service.model.IModelTransform;
import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.ecp.service.model.IValueObject;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModelTransfer<VO extends IValueObject ,PO extends IPersistObject> implements IModelTransform<VO, PO> {

	/**
	 * A null list gives null rather than an empty list. Otherwise the output keeps the input
	 * order, and each element, nulls included, goes through the single-object overload with the
	 * same property names.
	 */
	@Override
	public List<VO> toVO(List<PO> poList,String[] includeProperties) {
		if (poList == null) return null;
		List<VO> result = new ArrayList<VO>();
		for (PO po : poList) result.add(toVO(po,includeProperties));
		return result;
	}
	
	@Override
	public List<VO> toVO(List<PO> poList) {
		if (poList == null) return null;
		List<VO> result = new ArrayList<VO>();
		for (PO po : poList) result.add(toVO(po));
		return result;
	}

	/**
	 * Same pattern in the other direction: a null list gives null, and each value object is passed
	 * to toPO in order.
	 */
	@Override
	public List<PO> toPO(List<VO> voList) {
		if (voList == null) return null;
		List<PO> result = new ArrayList<PO>();
		for (VO vo : voList) result.add(toPO(vo));
		return result;
	}

	@Override
	public abstract VO toVO(PO po,String[] includeProperties);
	@Override
	public abstract VO toVO(PO po);
	@Override
	public abstract PO toPO(VO vo);

}

package com.syrotro.ecp.service.model;

import java.util.List;

/**
 * Converts between value objects and persistent objects, one at a time or list by list.
 * includeProperties limits the properties copied to the value object.
 */
public interface IModelTransform<VO extends IValueObject, PO extends IPersistObject> {

	VO toVO(PO po, String[] includeProperties);

	VO toVO(PO po);

	PO toPO(VO vo);

	List<VO> toVO(List<PO> poList, String[] includeProperties);

	List<VO> toVO(List<PO> poList);

	List<PO> toPO(List<VO> voList);
}

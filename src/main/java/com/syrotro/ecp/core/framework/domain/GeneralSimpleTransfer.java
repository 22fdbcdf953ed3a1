/*
 * Adapts GeneralTransfer to the AbstractValueObjectTransfer contract. Every conversion method
 * passes its arguments straight to the single GeneralTransfer built in the constructor, which is
 * fixed to the given PO and VO classes.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.AbstractValueObjectTransfer;
import com.syrotro.ecp.core.service.model.transfer.GeneralTransfer;
import com.syrotro.ecp.service.entity.AbstractEntity;

import java.util.List;

/**
 * Transfer between a VO class and a PO class given at construction, copying bean properties
 * through GeneralTransfer.
 */
public class GeneralSimpleTransfer extends AbstractValueObjectTransfer<AbstractValueObject, AbstractEntity> {

	private final GeneralTransfer<AbstractValueObject, AbstractEntity> transfer;

	/**
	 * The constructor takes the PO class first and the VO class second, and passes them on in that
	 * same order.
	 */
	public GeneralSimpleTransfer(Class<AbstractEntity> poClass, Class<AbstractValueObject> voClass) {
		this.transfer = new GeneralTransfer<AbstractValueObject, AbstractEntity>(poClass, voClass);
	}

	@Override
	public AbstractValueObject toVO(AbstractEntity po) {
		return transfer.toVO(po);
	}

	@Override
	public AbstractValueObject toVO(AbstractEntity po, String[] includeProperties) {
		return transfer.toVO(po, includeProperties);
	}

	@Override
	public List<AbstractValueObject> toVO(List<AbstractEntity> poList, String[] includeProperties) {
		return transfer.toVO(poList, includeProperties);
	}

	@Override
	public AbstractEntity toPO(AbstractValueObject vo) {
		return transfer.toPO(vo);
	}
}

package com.syrotro.ecp.service.entity;

import com.syrotro.ecp.service.model.IPersistObject;

/**
 * Base of persistent entities. modelState carries the state bits of the value object the entity
 * was made from (1 default, 2 delete, 4 new, 8 modify, ...).
 */
public class AbstractEntity implements IPersistObject {

	private static final long serialVersionUID = 1L;

	private int modelState;

	public int getModelState() {
		return this.modelState;
	}

	public void setModelState(int newmodelState) {
		this.modelState = newmodelState;
	}
}

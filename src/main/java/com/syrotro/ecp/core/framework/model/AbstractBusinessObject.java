package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.service.model.IBusinessObject;

/**
 * Base business object: a value object (model state, original values) that is persisted as it is,
 * keyed by gid.
 */
public abstract class AbstractBusinessObject extends AbstractValueObject implements IBusinessObject {
	private static final long serialVersionUID = 1L;

	private String gid;

	public String getGid() {
		return gid;
	}

	public void setGid(String newGid) {
		this.gid = newGid;
	}
}

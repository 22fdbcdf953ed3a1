package com.syrotro.ecp.test.data;

import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.necp.core.service.model.OwnerModel;

/**
 * Test entity owned by a tenant (OWNERID), mapped by an hbm with EcpSingleTableEntityPersister.
 */
public class DataOwnedItem extends OwnerModel<String> implements IPersistObject {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

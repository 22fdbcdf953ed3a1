package com.syrotro.ecp.test.data;

import com.syrotro.ecp.service.entity.DynamicEntity;

/**
 * Test class of the dynamic entities that DynamicEntityTest maps through HbmEntityTransUtil: a key
 * and a fixed name; the other columns live in the dynamic properties.
 */
public class DataDynItem extends DynamicEntity {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

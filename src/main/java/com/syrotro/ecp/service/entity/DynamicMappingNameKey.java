package com.syrotro.ecp.service.entity;

/**
 * Names of a parent-child association: the parent's one-to-many property and the child's
 * many-to-one property.
 */
public class DynamicMappingNameKey {

	private String oneToManyName;

	private String manyToOneName;

	public String getOneToManyName() {
		return this.oneToManyName;
	}

	public void setOneToManyName(String newoneToManyName) {
		this.oneToManyName = newoneToManyName;
	}

	public String getManyToOneName() {
		return this.manyToOneName;
	}

	public void setManyToOneName(String newmanyToOneName) {
		this.manyToOneName = newmanyToOneName;
	}
}

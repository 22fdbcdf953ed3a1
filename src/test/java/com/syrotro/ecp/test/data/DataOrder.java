/*
 * Holds a persistent bean with an id, a name and an amount. Tests build it with the three-argument
 * constructor, and Hibernate uses the no-argument one when loading.
 */
package com.syrotro.ecp.test.data;

import com.syrotro.ecp.service.model.IPersistObject;

/**
 * A test entity mapped by DataOrder.hbm.xml beside it (loaded by DefaultHbmLoader on first use).
 */
public class DataOrder implements IPersistObject {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Integer rather than int, so the amount can be null.
	 */
	private Integer amount;

	public DataOrder() {
	}

	public DataOrder(String id, String name, Integer amount) {
		this.id = id;
		this.name = name;
		this.amount = amount;
	}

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

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}
}

/*
 * Contract for an object whose single name can be read and replaced.
 */
package com.syrotro.necp.core.service.model;

public interface INameTransfer {
	/**
	 * 名称
	 */
	public String getName();

	/**
	 * 名称
	 */
	public void setName(String name);
}

package com.syrotro.ecp.framework.model;

/**
 * Entity with an identifier whose type ID is chosen by the implementing class.
 */
public interface Identifiable<ID> {
	/**
	 * Gets identifier.
	 *
	 * @return the identifier
	 */
	ID getId();

	/**
	 * Sets identifier.
	 *
	 * @param id the id
	 */
	void setId(ID id);
}

package com.syrotro.ecp.service.dataaccess.exception;

/**
 * The named entity has no mapping or no row for the lookup.
 */
public class EntityNotFoundException extends DataaccessException {

	private static final long serialVersionUID = 1L;

	public EntityNotFoundException(String entityName) {
		super("entity.not.found", "entity not found: " + entityName);
	}
}

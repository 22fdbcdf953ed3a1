package com.syrotro.ecp.service.entity;

/**
 * Entity whose properties can be read by name.
 */
public interface IDynamicEntity {

	Object get(String propertyName);
}

package com.syrotro.ecp.service.entity;

/**
 * Role of a property in a dynamic entity mapping.
 */
public enum PropertyTypeEnum {
	ID, FK, FIXED, DYNAMIC
}

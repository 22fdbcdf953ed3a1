package com.syrotro.ecp.service.entity;

/**
 * Association kind; the name lower-cased with "-" for "_" is the hbm element name.
 */
public enum DynamicEntityMappingEnum {
	One_To_One, One_To_Many, Many_To_One
}

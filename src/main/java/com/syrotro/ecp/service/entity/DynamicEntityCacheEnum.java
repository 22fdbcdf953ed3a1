package com.syrotro.ecp.service.entity;

/**
 * Second-level cache usage; the name lower-cased with "-" for "_" is the hbm cache usage.
 */
public enum DynamicEntityCacheEnum {
	READ_ONLY, READ_WRITE, NONSTRICT_READ_WRITE, TRANSACTIONAL
}

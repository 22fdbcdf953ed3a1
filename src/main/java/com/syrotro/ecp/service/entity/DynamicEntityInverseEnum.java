package com.syrotro.ecp.service.entity;

/**
 * Inverse flag of an association; the lower-cased name is the hbm value.
 */
public enum DynamicEntityInverseEnum {
	TRUE, FALSE
}

package com.syrotro.ecp.core.service.dataaccess.type;

/**
 * The type HbmEntityTransUtil names for Long properties of a dynamic entity: Hibernate's LongType.
 */
public class LongType extends org.hibernate.type.LongType {
	private static final long serialVersionUID = 1L;
}

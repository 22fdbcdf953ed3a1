package com.syrotro.ecp.core.service.dataaccess.type;

/**
 * The type HbmEntityTransUtil names for String properties of a dynamic entity: Hibernate's StringType.
 */
public class StringType extends org.hibernate.type.StringType {
	private static final long serialVersionUID = 1L;
}

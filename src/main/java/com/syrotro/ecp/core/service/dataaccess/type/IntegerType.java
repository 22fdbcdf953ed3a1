package com.syrotro.ecp.core.service.dataaccess.type;

/**
 * The type HbmEntityTransUtil names for Integer properties of a dynamic entity: Hibernate's IntegerType.
 */
public class IntegerType extends org.hibernate.type.IntegerType {
	private static final long serialVersionUID = 1L;
}

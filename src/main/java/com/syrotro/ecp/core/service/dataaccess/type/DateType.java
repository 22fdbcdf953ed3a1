package com.syrotro.ecp.core.service.dataaccess.type;

/**
 * The type HbmEntityTransUtil names for Date properties of a dynamic entity: Hibernate's DateType.
 */
public class DateType extends org.hibernate.type.DateType {
	private static final long serialVersionUID = 1L;
}

package com.syrotro.ecp.core.service.dataaccess.type;

/**
 * A type that maps between a {@link java.sql.Types#SMALLINT SMALLINT} and {@link Short}
 * (or {@code short} primitive).
 */
public class ShortType extends org.hibernate.type.ShortType {
}

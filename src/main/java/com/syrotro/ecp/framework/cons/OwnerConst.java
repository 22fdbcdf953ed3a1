/*
 * Constants for filtering rows by the OWNERID column.
 */
package com.syrotro.ecp.framework.cons;

public final class OwnerConst {
	public static final String KEY_OWNERID = "OWNERID";
	/**
	 * Built from KEY_OWNERID and the same literal as WHERE_SQL_OWNERID_VAL, so the two must be
	 * kept in step.
	 */
	public static final String WHERE_SQL = KEY_OWNERID + " = 'ownerId_b605fbcdeccd478f977d5d0a40ca0a18'";
	public static final String WHERE_SQL_OWNERID_VAL = "ownerId_b605fbcdeccd478f977d5d0a40ca0a18";
	public static final String WHERE_SQL_OWNERID_NULL_PRESSION = " 1 = 1 ";
}

/*
 * Data-source and database names; the default and unit-test names both start with
 * ECP_DATASOURCE_PREFIX, "ecp.".
 */
package com.syrotro.ecp.core.framework.context;

public class EcpSystemConst {

	public static final String ECP_DATASOURCE_DEFAULT = "ecp.default";
	public static final String ECP_DATASOURCE_UNITTEST = "ecp.unittest";
	public static final String ECP_DATASOURCE_PREFIX = "ecp.";
	public static final String DB_MAIN = "main";
}

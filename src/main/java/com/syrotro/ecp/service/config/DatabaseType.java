package com.syrotro.ecp.service.config;

/**
 * The database products the application runs on.
 */
public enum DatabaseType {
	DM, H2, Oracle, MySql, DB2, Derby, MSSQL
}

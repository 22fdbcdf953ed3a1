/*
 * Turns a database type, host, port, database name and credentials into a JDBC URL and driver
 * class name by picking one of four URL templates, and returns them in a new
 * CredentialDataSourceInfo.
 */
package com.syrotro.ecp.core.service.datasource.ext;

import com.syrotro.ecp.framework.jpa.extds.CredentialDataSourceInfo;
import com.syrotro.ecp.service.config.DatabaseType;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

/**
 * Builds credential entries from separate parts; each part is placed into the URL as given, with
 * no escaping.
 */
public class JdbcConfigBuilder {
	private static final IEcpLog LOG = EcpLogFactory.getLog(JdbcConfigBuilder.class);
	
    /**
     * Oracle thin form with colon separators, so the third part is read as a SID rather than a
     * service name.
     */
    private static final String JDBC_URL_ORACLE = "jdbc:oracle:thin:@%s:%s:%s";
    private static final String JDBC_URL_MYSQL = "jdbc:mysql://%s:%s/%s";
    private static final String JDBC_URL_SQLSERVER = "jdbc:sqlserver://%s:%s;DatabaseName=%s";
    /**
     * DM URLs always carry these fixed query options after the database name.
     */
    private static final String JDBC_URL_DM= "jdbc:dm://%s:%s/%s?comOra=true&ignoreCase=true&databaseProductName=dm";
    
    private static final String JDBC_DRIVER_ORACLE = "oracle.jdbc.driver.OracleDriver";
    private static final String JDBC_DRIVER_MYSQL = "com.mysql.jdbc.Driver";
    private static final String JDBC_DRIVER_DM = "dm.jdbc.driver.DmDriver";
    private static final String JDBC_DRIVER_MSSQL = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    
    /**
     * Port stays a string and is copied into the URL unchecked; any text passes.
     */
    public CredentialDataSourceInfo build(DatabaseType databaseType, String host, String port, String database, String user, String pwd) {
    	CredentialDataSourceInfo dataSourceInfo = new CredentialDataSourceInfo();
    	String url;
    	if(databaseType == DatabaseType.Oracle) {
    		// Host db1, port 1521, database orcl gives jdbc:oracle:thin:@db1:1521:orcl.
    		url = String.format(JDBC_URL_ORACLE, host, port, database);
    		dataSourceInfo.setDriver(JDBC_DRIVER_ORACLE);
    	} else if(databaseType == DatabaseType.MySql) {
    		url = String.format(JDBC_URL_MYSQL, host, port, database);
    		dataSourceInfo.setDriver(JDBC_DRIVER_MYSQL);
    	} else if(databaseType == DatabaseType.DM) {
    		url = String.format(JDBC_URL_DM, host, port, database);
    		dataSourceInfo.setDriver(JDBC_DRIVER_DM);
    	} else if(databaseType == DatabaseType.MSSQL) {
    		url = String.format(JDBC_URL_SQLSERVER, host, port, database);
    		dataSourceInfo.setDriver(JDBC_DRIVER_MSSQL);
    	} else {
    		if(LOG.isErrorEnabled()) {
    			LOG.error("不支持的数据库类型:" + databaseType.name());
    		}
    		// Unsupported types are logged and return null, so callers must check the result.
    		return null;
    	}
    	dataSourceInfo.setUrl(url);
    	// User and password are stored as passed, null included, and play no part in the URL.
    	dataSourceInfo.setUsername(user);
    	dataSourceInfo.setPassword(pwd);
    	return dataSourceInfo;
    }
}

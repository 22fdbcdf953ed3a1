/*
 * Holds the property keys for the main JDBC connection settings, the validation queries for each
 * database type, and the settings used for encoded passwords.
 */
package com.syrotro.ecp.framework.cons;

public final class JdbcConst {
	public static final String PASSWORD_KEY = "jdbc.password";
	public static final String DRIVER_KEY = "jdbc.driver";
	public static final String USERNAME_KEY = "jdbc.username";
	public static final String URL_KEY = "jdbc.url";
	public static final String COMMON_DOMAIN = "default";

	/**保存主库验证语句，确保在数据库重新连接后，连接可以重新可用*/
    public static final String VALIDATIONQUERY_KEY = "jdbc.validationQuery";
    
	/**sgcc驱动类型*/
	public static final String SGCC_DRIVER = "sgcc";
	
	/** JDBC TYPE **/
	public static final String JDBC_TYPE_KEY = "jdbc.type";
	
	/**
	 * Validation statements per database type, each a minimal query that returns a row.
	 */
	public static final String H2_VALIDATIONQUERY_SQL = "select 1";
	public static final String ORACLE_VALIDATIONQUERY_SQL = "select 1 from dual";
	public static final String DB2_VALIDATIONQUERY_SQL = "select 1 from sysibm.sysdummy1";
	public static final String POSTGRESQL_VALIDATIONQUERY_SQL = "select version()";
	public static final String HSQLDB_VALIDATIONQUERY_SQL = "select 1 from INFORMATION_SCHEMA.SYSTEM_USERS";

	
	private JdbcConst(){
		
	}
	
	/**
	 * Read from ServerProps once, when the class is initialized, with a built-in fallback when the
	 * property is absent.
	 */
	public static final String JDBC_PASSWD_ENCODE_KEY = ServerProps.getProperty("jdbc.password.encode.key", "0123456789abcdeffedcba9876543210");
	public static final String SM4CBC_PREFIX = "sm4cbc";

}

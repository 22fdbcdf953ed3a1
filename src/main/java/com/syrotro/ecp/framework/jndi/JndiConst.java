/*
 * Holds JNDI name prefixes and picks the main data source name once, when the class loads, from
 * the jdbc.jndiname system property.
 */
package com.syrotro.ecp.framework.jndi;

/**
 * <h1>描述:JNDI相关字段</h1>
 *  <ul>
 *     <li>JNDI-jdbc名称前缀</li>
 *     <li>JNDI-jdbc数据源变量</li>
 *     <li>SYS-jdbc数据源变量</li>
 *  </ul>
 */
public final class JndiConst{

	private JndiConst(){
	}	
	
	/** JNDI-jdbc名称前缀 **/
	public static final String JNDI_JDBC_PROFEX = "java:/comp/env/jdbc/";

	public static final String JNDI_WEBLOGIC_PROFEX = "jdbc/";

	/** JNDI-jdbc数据源变量KEY **/
	public static final String JNDI_JDBC_NAME_KEY = "jdbc.jndiname";

	/** JNDI-jdbc数据源变量VALUE **/
	public static final String JNDI_JDBC_NAME_VALUE = System.getProperty(JNDI_JDBC_NAME_KEY);

	/** SYS-jdbc数据源变量key **/
	public static String JNDI_DEFAULT_MAIN = null;

	static {
		// Without that property the name falls back to fmismain; because the value is read at
		// class load, setting the property later changes nothing.
		if (JNDI_JDBC_NAME_VALUE == null) {
			JNDI_DEFAULT_MAIN = "fmismain";
		} else {
			JNDI_DEFAULT_MAIN = JNDI_JDBC_NAME_VALUE;
		}
	}
}

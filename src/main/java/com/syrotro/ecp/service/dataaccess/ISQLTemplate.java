/*
 * Declares native SQL operations as overload families. Every form except executeBatchSql(String[])
 * has a twin that takes a domainName. The domainName comes last in every twin except the varargs
 * executeProcedure, where it comes first. Values bind as nothing, one named parameter, a
 * name-to-value map or, for batches, a list of Object[] rows. Queries map rows to the given class.
 */
package com.syrotro.ecp.service.dataaccess;

import java.util.List;
import java.util.Map;

/**
 * Native SQL access: statements, batches, queries mapped to a target class, and stored
 * procedures. domainName names the data source domain; pageNo/pageSize page the result, and the
 * WithoutRowNumLimit variants return every row.
 */
public interface ISQLTemplate {

	/**
	 * executeSQL and the batch forms return int, the varargs procedure calls return boolean, and
	 * the map-based procedure calls return a Map.
	 */
	int executeSQL(String sql);

	int executeSQL(String sql, String domainName);

	int executeSQL(String sql, String paramName, Object value);

	int executeSQL(String sql, String paramName, Object value, String domainName);

	int executeSQL(String sql, Map<String, ? extends Object> params);

	int executeSQL(String sql, Map<String, ? extends Object> params, String domainName);

	int executeBatchSQL(String sql, List<Object[]> params);

	int executeBatchSQL(String sql, List<Object[]> params, String domainName);

	/**
	 * Takes an array of whole statements with no parameters, and is the only form without a
	 * domainName twin.
	 */
	int executeBatchSql(String[] sqls);

	/**
	 * These overloads also take a list of table names with the statement, in the same three
	 * binding styles as the forms above.
	 */
	int executeSQL(String sql, List<String> tableNames);

	int executeSQL(String sql, List<String> tableNames, String domainName);

	int executeSQL(String sql, String paramName, Object value, List<String> tableNames);

	int executeSQL(String sql, String paramName, Object value, List<String> tableNames, String domainName);

	int executeSQL(String sql, Map<String, ? extends Object> params, List<String> tableNames);

	int executeSQL(String sql, Map<String, ? extends Object> params, List<String> tableNames, String domainName);

	/**
	 * In the domain twin below, domainName comes first because the varargs parameter list must be
	 * last.
	 */
	boolean executeProcedure(String procedureName, Object... paramList);

	boolean executeProcedure(String domainName, String procedureName, Object... paramList);

	/**
	 * Takes input and output parameters as two name-keyed maps and returns a Map instead of a
	 * boolean.
	 */
	Map<?, ?> executeProcedure(Map<String, Object> mapIn, Map<String, Object> mapOut, String procedureName);

	Map<?, ?> executeProcedure(Map<String, Object> mapIn, Map<String, Object> mapOut, String procedureName, String domainName);

	<T> List<T> findBySQL(String sql, Class<T> entity);

	<T> List<T> findBySQL(String sql, Class<T> entity, String domainName);

	<T> List<T> findBySQL(String sql, int pageNo, int pageSize, Class<T> entity);

	<T> List<T> findBySQL(String sql, int pageNo, int pageSize, Class<T> entity, String domainName);

	<T> List<T> findBySQL(String sql, String paramName, Object value, int pageNo, int pageSize, Class<T> entity);

	<T> List<T> findBySQL(String sql, String paramName, Object value, int pageNo, int pageSize, Class<T> entity, String domainName);

	<T> List<T> findBySQL(String sql, Map<String, ? extends Object> params, int pageNo, int pageSize, Class<T> entity);

	<T> List<T> findBySQL(String sql, Map<String, ? extends Object> params, int pageNo, int pageSize, Class<T> entity, String domainName);

	<T> List<T> findBySQLWithoutRowNumLimit(String sql, Class<T> entity);

	<T> List<T> findBySQLWithoutRowNumLimit(String sql, Class<T> entity, String domainName);

	<T> List<T> findBySQLWithoutRowNumLimit(String sql, String paramName, Object value, Class<T> entity);

	<T> List<T> findBySQLWithoutRowNumLimit(String sql, String paramName, Object value, Class<T> entity, String domainName);

	<T> List<T> findBySQLWithoutRowNumLimit(String sql, Map<String, ? extends Object> params, Class<T> entity);

	<T> List<T> findBySQLWithoutRowNumLimit(String sql, Map<String, ? extends Object> params, Class<T> entity, String domainName);
}

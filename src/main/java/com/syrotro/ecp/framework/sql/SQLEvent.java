package com.syrotro.ecp.framework.sql;

/**
 * Called for every statement Hibernate prepares. The returned text is used in place of the input.
 */
public interface SQLEvent {
	/**
	 * 
	 * @param sql 原生sql
	 * @return 返回修改的sql
	 */
	String handleEvent(String sql);
}

/*
 * Runs each SQL statement through DataBaseWallUtil.check and writes every returned message to the
 * security log. The statement is returned unchanged, so findings are logged without stopping
 * execution.
 */
package com.syrotro.ecp.security.event;

import com.syrotro.ecp.framework.sql.SQLEvent;
import com.syrotro.ecp.security.util.DataBaseWallUtil;
import com.syrotro.ecp.security.util.SecurityCheckUtil;

import java.util.List;

/**
 * SQL执行前的拦截器处理类（将需要拦截的信息和日志记录到日志文件中）
 * 
 */
public class SQLCheckEvent implements SQLEvent {

	@Override
	public String handleEvent(String sql) {
		List<String> result = DataBaseWallUtil.check(sql);
		for (String s : result) {
			SecurityCheckUtil.printLogInfo(s);
		}
		
		return sql;
	}
}

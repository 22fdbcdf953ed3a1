/*
 * Hibernate interceptor that rewrites each SQL statement before it is prepared. If no owner id is
 * set, it turns the tenant placeholder clause into an always-true condition. Otherwise it fills in
 * the current owner id. The result then passes through each SQLEvent handler in turn.
 */
package com.syrotro.ecp.framework.sql;

import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.framework.util.OwnerUtil;

import java.io.Serializable;
import java.util.List;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IInterceptor 用于多租户依然的sql替换
 * <p><b>注意事项：</b>
 * 如果进行数据库设计时 设计为 OWNERID = 'ownerId_b605fbcdeccd478f977d5d0a40ca0a18' 那么当该值为空时 恒等范围为空 既此BI无租户信息!</p> 
 */
public class SQLInterceptor extends EmptyInterceptor {

	private static final long serialVersionUID = 8797230511222446184L;
	private static final Logger LOG = LoggerFactory.getLogger(SQLInterceptor.class);
	
	@Override
	public boolean onSave(Object entity, Serializable id, Object[] state,
			String[] propertyNames, Type[] types) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onSave, id: " + id);
		}
		return super.onSave(entity, id, state, propertyNames, types);
	}

	@Override
	public String onPrepareStatement(String sql) {
		String realSql = sql;
		if (sql.indexOf("OWNERID = 'ownerId_b605fbcdeccd478f977d5d0a40ca0a18'") != -1) {
			Object obj = OwnerUtil.getOwnerId();
			if (obj == null) {
				realSql = replaceWithNullPression(realSql);
			} else {
				String ownerId = (String) obj;
				realSql = realSql.replaceAll("ownerId_b605fbcdeccd478f977d5d0a40ca0a18", ownerId);
			}
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug(realSql);
		}

		List<SQLEvent> list = ClassUtil.findObjectByInterface(SQLEvent.class);
		for (SQLEvent e : list) {
			String result = e.handleEvent(realSql);
			// This compares references, so a handler signals no change by returning the same
			// String object. Each handler sees the previous handler's output.
			if (result != realSql) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(e.getClass() + " --->>> change sql : " + result);
				}
				realSql = result;
			}
		}

		return super.onPrepareStatement(realSql);
	}

	/**
	 * 为sql的ownerId搜索条件赋恒等值
	 * 
	 * @param sql
	 *            要处理的sql语句
	 */
	private static String replaceWithNullPression(String sql) {
		int index = sql.indexOf("OWNERID = 'ownerId_b605fbcdeccd478f977d5d0a40ca0a18'");
		if (index != -1) {
			// Example: in "where t.OWNERID = '…'" the last space before the match wins, so "
			// t.OWNERID = '…'" becomes " 1 = 1 ". After "(t." the position just past the
			// parenthesis wins instead, and the parenthesis is kept.
			int beginIndex = Math.max(sql.lastIndexOf(" ", index), sql.lastIndexOf("(", index) + 1);

			String wheresql = sql.substring(beginIndex, index)
					+ "OWNERID = 'ownerId_b605fbcdeccd478f977d5d0a40ca0a18'";
			sql = sql.replace(wheresql, " 1 = 1 ");
			// The recursion ends because each pass removes the occurrence it found, and replace
			// also removes identical copies.
			return replaceWithNullPression(sql);
		}
		return sql;
	}
}

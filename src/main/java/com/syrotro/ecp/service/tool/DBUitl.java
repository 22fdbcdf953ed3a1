package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.service.dataaccess.ISQLTemplate;

/**
 * DBUtil under the name some callers spell it with.
 */
public final class DBUitl implements IEcpToolLogic {

	private DBUitl() {
	}

	public static IHibernateTemplate getHibernateTemplate() {
		return DBUtil.getHibernateTemplate();
	}

	public static ISQLTemplate getSqlTemplate() {
		return DBUtil.getSqlTemplate();
	}

	/** The schema of the shared platform tables (setting share.schema, PUBLIC when unset). */
	public static String getShareSchema() {
		return ServerProps.getProperty("share.schema", "PUBLIC");
	}
}

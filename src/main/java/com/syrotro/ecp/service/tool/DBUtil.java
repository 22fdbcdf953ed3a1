/*
 * Looks up the Hibernate and SQL data-access templates through OSGiUtil on every call and keeps no
 * reference to them itself.
 */
package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.service.dataaccess.ISQLTemplate;

/**
 * The data-access services of the running context.
 */
public final class DBUtil implements IEcpToolLogic {

	private DBUtil() {
	}

	public static IHibernateTemplate getHibernateTemplate() {
		return OSGiUtil.getService(IHibernateTemplate.class);
	}

	public static ISQLTemplate getSqlTemplate() {
		return OSGiUtil.getService(ISQLTemplate.class);
	}
}

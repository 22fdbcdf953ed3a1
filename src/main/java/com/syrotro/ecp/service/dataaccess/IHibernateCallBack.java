package com.syrotro.ecp.service.dataaccess;

import org.hibernate.Session;

/**
 * Work run with the current Hibernate session (IHibernateTemplate.doInHibernate).
 */
public interface IHibernateCallBack {

	Object execute(Session session);
}

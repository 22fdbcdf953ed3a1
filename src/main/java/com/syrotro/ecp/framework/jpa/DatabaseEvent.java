/*
 * Callback given the database type and connection URL after CommonHibernateJpaVendorAdapter
 * detects them.
 */
package com.syrotro.ecp.framework.jpa;

import org.springframework.orm.jpa.vendor.Database;

public interface DatabaseEvent {

	void handleEvent(Database database, String dbUrl);
}

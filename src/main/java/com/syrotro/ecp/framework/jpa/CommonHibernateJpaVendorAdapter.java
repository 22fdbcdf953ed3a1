/*
 * Chooses the Spring Database type and the Hibernate dialect class from the live data source.
 * getDatabase opens a connection, matches the lowercased product name against known vendors,
 * passes the result to each DatabaseEvent that ClassUtil returns, and closes the connection.
 * determineDatabaseDialectClass lets a hibernate.dialect system property override the choice and
 * maps Oracle to CommonOracleDialect. The two methods share state only through that system
 * property, which getDatabase may set.
 */
package com.syrotro.ecp.framework.jpa;

import com.syrotro.ecp.framework.util.ClassUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.jpa.vendor.Database;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

public class CommonHibernateJpaVendorAdapter extends HibernateJpaVendorAdapter {

	private static final Logger logger = LoggerFactory.getLogger(CommonHibernateJpaVendorAdapter.class);

	private DataSource dataSource;

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	protected Database getDatabase() {
		Connection conn = null;
		// If getting the connection or its metadata throws, an IllegalStateException is thrown,
		// unless a hibernate.dialect system property picks the dialect; then H2 is returned.
		Database database = Database.H2;

		try {
			conn = getDataSource().getConnection();

			String databaseProductName = conn.getMetaData().getDatabaseProductName().toLowerCase();
			// Vendors are tested in this order, so the first name fragment found wins; a product
			// name matching none of them and no :dm: URL gives H2.
			if (databaseProductName.indexOf(Database.H2.name().toLowerCase()) > -1) {
				database = Database.H2;
			} else if (databaseProductName.indexOf(Database.ORACLE.name().toLowerCase()) > -1) {
				database = Database.ORACLE;
			} else if (databaseProductName.indexOf(Database.MYSQL.name().toLowerCase()) > -1) {
				database = Database.MYSQL;
			} else if (databaseProductName.indexOf(Database.DB2.name().toLowerCase()) > -1) {
				database = Database.DB2;
			} else if (databaseProductName.indexOf(Database.DERBY.name().toLowerCase()) > -1) {
				database = Database.DERBY;
			} else if (databaseProductName.indexOf(Database.SQL_SERVER.name().toLowerCase()) > -1
					|| databaseProductName.indexOf("microsoft sql server") > -1) {
				// Also reached for Microsoft SQL Server, which lowercases to microsoft sql server
				// and so does not contain sql_server, the lowercased enum name.
				database = Database.SQL_SERVER;
			} else if (conn.getMetaData().getURL().indexOf(":dm:") != -1) {
				// For a URL holding :dm: the type stays H2, but hibernate.dialect is set unless
				// already present, so a later determineDatabaseDialectClass call loads that class
				// instead.
				if (System.getProperty("hibernate.dialect") == null) {
					System.setProperty("hibernate.dialect",
							"com.syrotro.ecp.core.service.dataaccess.DmDialect");
				}
			} else { // 默认H2
				database = Database.H2;
			}

			List<DatabaseEvent> list = ClassUtil.findObjectByInterface(DatabaseEvent.class);
			// Listeners run inside the try: a runtime exception from one skips the rest and
			// propagates, and the connection is still closed.
			for(DatabaseEvent event : list){
				event.handleEvent(database, conn.getMetaData().getURL());
			}
			
		} catch (SQLException e) {
			String customDialect = System.getProperty("hibernate.dialect");
			if (customDialect == null || customDialect.trim().length() == 0) {
				throw new IllegalStateException("Unable to determine database type from data source", e);
			}
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return database;
	}

	@Override
	protected Class<?> determineDatabaseDialectClass(Database database) {

		String customDialect = System.getProperty("hibernate.dialect");
		// A non-blank class name is tried first; if loading throws or gives null, the error is
		// logged and the choice falls through to the database type.
		if (customDialect != null && customDialect.trim().length() > 0) {
			try {
				Class<?> dialect = ClassUtil.getClass(customDialect);
				if (dialect != null) {
					return dialect;
				}
			} catch (Throwable e) {
				if (logger.isErrorEnabled()) {
					logger.error("自定义配置项hibernate.dialect加载错误", e);
				}
			}
		}

		if (Database.ORACLE.equals(database)) {
			return CommonOracleDialect.class;
		} else {
			return super.determineDatabaseDialectClass(database);
		}
	}

}

/*
 * Extends Spring's entity manager factory bean so that entity packages come from
 * jpa.entity.properties files and the JPA properties are completed before being stored.
 * setJpaProperties adds the SQL interceptor, lets initSchema open a connection to set JTA
 * settings, the default schema and a dialect, then turns off second-level and query caching when
 * no usable region factory is named. With DataSourceWrapper.isXaDataSource set, the persistence
 * unit is switched to JTA with the Hibernate provider. initSchema reads getDataSource(), so the
 * data source must be set before setJpaProperties for the schema and dialect steps to run.
 */
package com.syrotro.ecp.framework.jpa;

import com.syrotro.ecp.framework.datasource.DataSourceWrapper;
import com.syrotro.ecp.framework.sql.SQLInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.sql.DataSource;
import javax.sql.XAConnection;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;
import org.springframework.orm.jpa.persistenceunit.PersistenceUnitManager;
import org.springframework.orm.jpa.vendor.Database;

/**
 * @ClassName: CommonLocalContainerEntityManagerFactoryBean
 * @Description: 本地工程实体管理工厂
 */
public class CommonLocalContainerEntityManagerFactoryBean extends LocalContainerEntityManagerFactoryBean {

	private static final String JPA_CONFIG_FILE_PATH = "classpath*:/META-INF/jpa.entity.properties";

	private static final Logger LOG = LoggerFactory.getLogger(CommonLocalContainerEntityManagerFactoryBean.class);


	/**
	 * The packages passed in are ignored. Packages are read one per line from every
	 * jpa.entity.properties on the classpath, and com.syrotro is scanned only when none are found.
	 */
	@Override
	public void setPackagesToScan(String... packagesToScan) {
		Set<String> pkgs;
		try {
			// An IOException while reading the files is wrapped in an unchecked RuntimeException,
			// so bean setup fails.
			pkgs = dynamicLoadEntityDefinition();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		if (!pkgs.isEmpty()) {
			super.setPackagesToScan(pkgs.toArray(new String[0]));
		} else {
			super.setPackagesToScan("com.syrotro");
		}
	}

	/**
	 * 动态加载实体定义
	 */
	private Set<String> dynamicLoadEntityDefinition() throws IOException {

		// A set, so a package named in several files, or twice in one, is scanned once; the file
		// order is not kept.
		Set<String> pkgs = new HashSet<String>();

		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		Resource[] resources = resolver.getResources(JPA_CONFIG_FILE_PATH);

		List<URL> urls = new ArrayList<URL>();
		for (Resource resource : resources) {
			urls.add(resource.getURL());
		}
		for(URL url : urls){
			InputStream in = url.openStream();
			try {
				List<String> packages = IOUtils.readLines(in, "UTF-8");
				for(String pkg : packages){
					pkg = pkg.trim();
					// Lines are trimmed first; blank lines and lines starting with # are skipped,
					// so a file holding only comments adds nothing.
					if (pkg.length() > 0 && !pkg.startsWith("#")) {
						pkgs.add(pkg);
					}
				}
			} finally {
				in.close();
			}
		}
		return pkgs;
	}

	/**
	 * Caching stays on only with a named region factory other than HibernateSecondCacheProvider.
	 * Example: use_query_cache=true with no factory_class sets both switches to false and logs a
	 * warning.
	 */
	private void validateSecondLevelCacheSettings(Properties jpaProperties) {
		String SLCSwitcher = jpaProperties.getProperty("hibernate.cache.use_second_level_cache");
		String QCSwitcher = jpaProperties.getProperty("hibernate.cache.use_query_cache");

		if ("true".equals(SLCSwitcher) || "true".equals(QCSwitcher)) {
			String SLCImpl = jpaProperties.getProperty("hibernate.cache.region.factory_class");
			if (SLCImpl == null || SLCImpl.length() == 0 || SLCImpl.equals("com.syrotro.ecp.framework.jpa.HibernateSecondCacheProvider")) {
				jpaProperties.setProperty("hibernate.cache.use_second_level_cache", "false");
				jpaProperties.setProperty("hibernate.cache.use_query_cache", "false");
				if (LOG.isWarnEnabled()) {
					LOG.warn("未定义hibernate.cache.region.factory_class, 已关闭hibernate二级缓存及查询缓存");
				}
			} else {
				if (LOG.isWarnEnabled()) {
					LOG.warn("已启动hibernate二级缓存,当前缓存提供程序：" + SLCImpl);
				}
			}
		}
	}

	@Override
	public void setJpaProperties(Properties jpaProperties) {
		// This writes into the caller's Properties object; initSchema changes and returns that
		// same object.
		jpaProperties.setProperty("hibernate.ejb.interceptor", SQLInterceptor.class.getName());
		Properties finalProperties = initSchema(jpaProperties);

		// Runs after initSchema, on the completed properties, before they reach the superclass.
		validateSecondLevelCacheSettings(finalProperties);

		super.setJpaProperties(finalProperties);
	}

	@Override
	protected PersistenceUnitInfo determinePersistenceUnitInfo(PersistenceUnitManager persistenceUnitManager) {

		PersistenceUnitInfo info = super.determinePersistenceUnitInfo(persistenceUnitManager);

		// Without XA the unit keeps the transaction type Spring set; only a
		// MutablePersistenceUnitInfo can be changed here.
		if (DataSourceWrapper.isXaDataSource	&& info instanceof MutablePersistenceUnitInfo) {
			MutablePersistenceUnitInfo persistenceUnitInfo = (MutablePersistenceUnitInfo) info;
			persistenceUnitInfo.setTransactionType(PersistenceUnitTransactionType.JTA);
			persistenceUnitInfo.setPersistenceProviderClassName("org.hibernate.ejb.HibernatePersistence");
		}

		return info;
	}

	/**
	 * Any failure, such as a null data source or a failed connection, is only printed, and the
	 * properties come back with whatever was set before it.
	 */
	private Properties initSchema(Properties jpaProperties) {

		Connection conn = null;
		XAConnection xaconn = null;

		try {

			// A hibernate.default_schema system property skips detection, and then no schema is
			// written into the JPA properties here.
			String schema = System.getProperty("hibernate.default_schema");

			DataSource ds = getDataSource();

			// Set before the connection is opened, so the JTA settings survive a connection
			// failure.
			if (DataSourceWrapper.isXaDataSource) {
				jpaProperties.setProperty("hibernate.transaction.coordinator_class", "jta");
				jpaProperties.setProperty("hibernate.transaction.jta.platform", "com.syrotro.ecp.transaction.jpa.SpringDataJtaPlatform");
			}

			String databaseProductName = null;
			conn = ds.getConnection();
			databaseProductName = conn.getMetaData().getDatabaseProductName().toLowerCase();

			if (schema == null) {
				// Example: MySQL uses the connection catalog, H2 public, SQL Server dbo, a product
				// name containing dm the catalog, and any other, such as Oracle, the user name.
				if (databaseProductName.indexOf(Database.MYSQL.name().toLowerCase()) > -1) {
					schema = conn.getCatalog();
				} else if (databaseProductName.indexOf(Database.H2.name().toLowerCase()) > -1) {
					schema = "public";
				} else if (databaseProductName.indexOf(Database.SQL_SERVER.name().toLowerCase()) > -1
						|| databaseProductName.indexOf("microsoft sql server") > -1) {
					schema = "dbo";
				} else if (databaseProductName.indexOf("dm") != -1) {
					schema = conn.getCatalog();
				} else {
					schema = conn.getMetaData().getUserName();
				}

				// The detected schema is written only when it is non-null and
				// DataSourceWrapper.isDefaultDataSourceJndi is false.
				if (schema != null
						&& !DataSourceWrapper.isDefaultDataSourceJndi) {
					jpaProperties.setProperty("hibernate.default_schema", schema);
				}
			}

			// Example: Microsoft SQL Server lowercases to microsoft sql server, so the dialect
			// comes from the hibernate.dialect system property or else ECPSQLServerDialect.
			if (databaseProductName.indexOf("microsoft") != -1) {
				String customDialect = System.getProperty("hibernate.dialect");
				if (customDialect != null) {
					jpaProperties.setProperty("hibernate.dialect", customDialect);
				} else {
					jpaProperties.setProperty("hibernate.dialect",
							"com.syrotro.ecp.core.service.dataaccess.ECPSQLServerDialect");
				}
			} else if (databaseProductName.indexOf("dm") != -1) {
				// For dm the dialect is set without checking the hibernate.dialect system
				// property.
				jpaProperties.setProperty("hibernate.dialect",
						"com.syrotro.ecp.core.service.dataaccess.ECPDmDialect");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					;
				}
			}
			if (xaconn != null) {
				try {
					xaconn.close();
				} catch (SQLException e) {
					;
				}
			}
		}

		return jpaProperties;
	}
}

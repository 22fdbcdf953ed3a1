package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.alibaba.druid.pool.DruidDataSource;
import com.syrotro.ecp.framework.datasource.DataSourceWrapper;
import com.syrotro.ecp.framework.exception.ExtDataSourceException;
import com.syrotro.ecp.framework.jpa.extds.ExtDataSource;
import com.syrotro.ecp.framework.jpa.extds.ExtDataSourceBeanPostProcessor;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.test.EcpTestApp;

/**
 * Extension data sources. Each test builds its own DataSourceWrapper over H2 with the
 * provider and location settings on only while it is built, so the program's database stays as it is.
 */
public class ExtDataSourceTest {

	private static final String PROVIDER = "necp.ext-datasource.provider";
	private static final String LOCATION = "necp.ext-datasource.location";

	private static String h2(String db) {
		return "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1";
	}

	private static String entry(String id, String db) {
		return "\"" + id + "\":{\"globalId\":\"" + id + "\",\"driver\":\"org.h2.Driver\",\"url\":\"" + h2(db)
				+ "\",\"username\":\"sa\",\"password\":\"\"}";
	}

	private static String setProperty(String key, String value) {
		String previous = System.getProperty(key);
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
		return previous;
	}

	/** a DataSourceWrapper over an H2 root, built with the provider and location given */
	private static DataSourceWrapper wrapper(String provider, String location) {
		// inside the program, as the wrapper always is (it asks AppServerUtil for the server type)
		EcpTestApp.start();
		DruidDataSource root = new DruidDataSource();
		root.setUrl(h2("EXTDS_ROOT"));
		root.setUsername("sa");
		root.setPassword("");
		String oldProvider = setProperty(PROVIDER, provider);
		String oldLocation = setProperty(LOCATION, location);
		try {
			DataSourceWrapper wrapper = new DataSourceWrapper(root);
			wrapper.initExtDataSource();
			return wrapper;
		} finally {
			setProperty(PROVIDER, oldProvider);
			setProperty(LOCATION, oldLocation);
		}
	}

	private static DataSourceWrapper wrapper(String provider, String... entries) throws Exception {
		File file = File.createTempFile("extds", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), ("{" + String.join(",", entries) + "}").getBytes(StandardCharsets.UTF_8));
		return wrapper(provider, "file:" + file.getAbsolutePath());
	}

	static String source(DataSource dataSource) throws SQLException {
		try (Connection connection = dataSource.getConnection()) {
			return connection.getMetaData().getURL();
		}
	}

	@Test
	public void slaveMethodOfControllerRunsOnASlave() throws Exception {
		DataSourceWrapper wrapper = wrapper("SlaveDataSourceProvider", entry("SLAVE0", "EXTDS_SLAVE0"),
				entry("SLAVE1", "EXTDS_SLAVE1"));
		SlaveController.dataSource = wrapper;
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 20; i++) {
			EcpTestApp.Response slave = EcpTestApp.get("/h28extds/slave");
			assertEquals(slave.body, 200, slave.status);
			seen.add(slave.body.replaceAll(";.*", ""));
		}
		Set<String> both = new HashSet<String>();
		both.add("jdbc:h2:mem:EXTDS_SLAVE0");
		both.add("jdbc:h2:mem:EXTDS_SLAVE1");
		assertEquals(both, seen);
		// the method without the annotation, and a call outside any controller, stay on the root
		assertFalse(EcpTestApp.get("/h28extds/main").body.contains("SLAVE"));
		assertFalse(source(wrapper).contains("SLAVE"));
	}

	@Test
	public void tenantProviderChoosesByTenantId() throws Exception {
		DataSourceWrapper wrapper = wrapper("TenantDataSourceProvider", entry("t1", "EXTDS_TENANT1"),
				entry("t2", "EXTDS_TENANT2"));
		try {
			TokenHolder.INSTANCE.setTenantId("t2");
			assertTrue(source(wrapper).startsWith("jdbc:h2:mem:EXTDS_TENANT2"));
			TokenHolder.INSTANCE.setTenantId("t1");
			assertTrue(source(wrapper).startsWith("jdbc:h2:mem:EXTDS_TENANT1"));
			// an unknown tenant and no tenant: the root
			TokenHolder.INSTANCE.setTenantId("t9");
			assertFalse(source(wrapper).contains("TENANT"));
		} finally {
			TokenHolder.INSTANCE.setTenantId(null);
		}
		assertFalse(source(wrapper).contains("TENANT"));
	}

	@Test
	public void withoutProviderRootAndMissingLocationFails() throws Exception {
		assertFalse(source(wrapper(null, (String) null)).contains("SLAVE"));
		try {
			wrapper("SlaveDataSourceProvider", "file:/nonexistent/extds.json");
			fail("a missing location file must fail");
		} catch (ExtDataSourceException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("file not exist"));
		}
	}

	/** the controller of ecp.test-extds.xml; it reads through the wrapper the slave test gives it */
	@RestController
	@RequestMapping("/h28extds")
	public static class SlaveController {
		static volatile DataSource dataSource;

		@ExtDataSource(slave = true)
		@RequestMapping("/slave")
		public String slave() throws SQLException {
			return source(dataSource);
		}

		@RequestMapping("/main")
		public String main() throws SQLException {
			return source(dataSource);
		}
	}

	/**
	 * ExtDataSourceBeanPostProcessor as in a program started with the provider set: the setting is on
	 * only while its constructor reads it.
	 */
	public static class EnabledBeanPostProcessor extends ExtDataSourceBeanPostProcessor {
		public EnabledBeanPostProcessor() {
			this(setProperty(PROVIDER, "SlaveDataSourceProvider"));
		}

		private EnabledBeanPostProcessor(String previous) {
			super();
			setProperty(PROVIDER, previous);
		}
	}
}

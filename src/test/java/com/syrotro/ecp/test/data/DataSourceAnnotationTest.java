package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * @DataSource on a root-context source: the Druid pool from jdbc.* (MariaDB, maxActive 7),
 * the Druid console at /actuator/druid/ behind druid.username/druid.password, the pool a lookup of the JNDI name gives.
 */
public class DataSourceAnnotationTest {

	@Test
	public void druidPoolConsoleAndJndi() throws Exception {
		MariaDbProgram.start();
		// the lookup gives the Druid pool that EcpDruidDataSourceFactory makes from the bound Reference
		assertTrue(MariaDbProgram.logText().contains("JNDI fmismain -> " + MariaDbProgram.JDBC_URL + " maxActive 7"));

		String[] anonymous = MariaDbProgram.call("GET", "/actuator/druid/datasource.json", null, null);
		assertTrue(anonymous[1], !anonymous[1].contains(MariaDbProgram.JDBC_URL));
		String[] wrong = MariaDbProgram.call("POST", "/actuator/druid/submitLogin", null,
				"loginUsername=" + MariaDbProgram.DRUID_USER + "&loginPassword=nope");
		assertEquals("error", wrong[1]);
		String[] login = MariaDbProgram.call("POST", "/actuator/druid/submitLogin", null,
				"loginUsername=" + MariaDbProgram.DRUID_USER + "&loginPassword=" + MariaDbProgram.DRUID_PASSWORD);
		assertEquals("success", login[1]);
		String[] pools = MariaDbProgram.call("GET", "/actuator/druid/datasource.json", login[2], null);
		assertEquals("200", pools[0]);
		assertTrue(pools[1], pools[1].contains(MariaDbProgram.JDBC_URL));
	}
}

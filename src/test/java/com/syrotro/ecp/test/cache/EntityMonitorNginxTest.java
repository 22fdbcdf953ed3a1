/*
 * Fetches two actuator endpoints of the running program and checks their text for the upstream
 * mapping and the location block of the ecp-test node taken from the MappService$EnvKey cache.
 */
package com.syrotro.ecp.test.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EntityMonitorController's nginx endpoints (ecp-spring/ecp.orm.xml) built from the
 * MappService$EnvKey cache, where EnvKeyCacheListener wrote this node (/ecp/mapp/ecptest -> ecp-test).
 */
public class EntityMonitorNginxTest {

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Test
	public void nginxUpstreamAndLocationFromTheEnvKeyCache() throws Exception {
		Response upstream = EcpTestApp.get("/actuator/getAllNginx");
		// The body is the failure message, so a non-200 reply shows what the server sent.
		assertEquals(upstream.body, 200, upstream.status);
		assertTrue(upstream.body, upstream.body.contains("\"~^/ecp/mapp/ecptest(.*)\" ecp-test:8080;#####"));
		Response location = EcpTestApp.get("/actuator/getAllNginxLocation");
		assertEquals(location.body, 200, location.status);
		// The expected text is the Java-escaped regex with a /grm prefix; "</br>" separates lines
		// in the page output.
		assertTrue(location.body, location.body.contains("location ~ ^/grm/ecp/mapp/ecptest([A-Za-z\\.\\-]+?)?/(.*)$ {</br>"));
		assertTrue(location.body, location.body.contains("    proxy_pass http://ecp-test:8080;</br>}"));
	}
}

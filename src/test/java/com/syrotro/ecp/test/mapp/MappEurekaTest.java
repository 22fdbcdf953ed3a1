/*
 * Starts the registry service through MappStandIn and checks that the application registers as
 * ecp.mapp.ecptest, sends heartbeats, deregisters on stop and registers again on start. Other
 * tests check that lookups and URL rewriting resolve /ecp/mapp/echo to this same application. They
 * call the EchoController handlers through MappService, MappBigDataService and the EchoApi proxy;
 * "traced" in a reply shows a trice_tid header was sent. The last tests read the HTTP endpoints
 * that report the registry address and register a further application.
 */
package com.syrotro.ecp.test.mapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.client.MappClient;
import com.syrotro.ecp.core.mapp.eureka.MappEurekaRestService;
import com.syrotro.ecp.core.mapp.service.Mapp;
import com.syrotro.ecp.service.cache.CacheItem;
import com.syrotro.ecp.service.cache.manager.CacheServiceManager;
import com.syrotro.ecp.stubs.registry.RegistryStandIn;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.necp.core.service.mapp.MappBigDataService;
import com.syrotro.necp.core.service.mapp.MappService;

/** The program with the default registry (eureka): registration, lookup, MappClient/MappService, endpoints. */
public class MappEurekaTest {

	/**
	 * The registry service after startAll(), shared by the tests.
	 */
	private static RegistryStandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		MappStandIn.startAll();
		standIn = MappStandIn.get();
	}

	@Test
	public void registersAtStartHeartbeatsAndDeregistersAtStop() throws Exception {
		assertTrue(Mapp.INSTANCE instanceof MappEurekaRestService);
		List<RegistryStandIn.Instance> list = MappStandIn.await("eureka", "ecp.mapp.ecptest", 1);
		assertEquals(1, list.size());
		assertEquals(EcpTestApp.port(), list.get(0).port);
		assertTrue(list.get(0).meta.get("app").startsWith("ecp.mapp.ecptest-.-"));
		// Records the heartbeat count, then polls up to 60 times at 100 ms until a fresh read
		// shows a larger count.
		int beats = list.get(0).heartbeats;
		for (int i = 0; i < 60 && MappStandIn.get().instances("eureka", "ecp.mapp.ecptest").get(0).heartbeats <= beats; i++) {
			Thread.sleep(100);
		}
		assertTrue("heartbeat", MappStandIn.get().instances("eureka", "ecp.mapp.ecptest").get(0).heartbeats > beats);

		// stop() must remove the instance at once, with no waiting; start() registers it again, so
		// it is present afterwards.
		Mapp.INSTANCE.stop();
		assertTrue(standIn.instances("eureka", "ecp.mapp.ecptest").isEmpty());
		Mapp.INSTANCE.start();
		assertEquals(1, MappStandIn.await("eureka", "ecp.mapp.ecptest", 1).size());
	}

	@Test
	public void getServerInfoFindsTheRegisteredInstance() {
		ServerInfo info = Mapp.INSTANCE.getServerInfo("/ecp/mapp/echo");
		assertNotNull(info);
		assertEquals("127.0.0.1", info.getIpAddress());
		assertEquals(EcpTestApp.port(), info.getPort());
		assertEquals("/", info.getContextPath());
		assertNull(Mapp.INSTANCE.getServerInfo("/ecp/mapp/nosuch"));
	}

	@Test
	public void mappClientRewritesAndMappServiceReachesTheInstance() {
		// Gateway host and port are replaced by the registered instance, and ecp_token and
		// ecp.mapp=true are appended; the token reads "null" here.
		String url = MappClient.getMappUrl("http://gateway:8080/ecp/mapp/echo/hello?name=a");
		assertEquals("http://127.0.0.1:" + EcpTestApp.port() + "/ecp/mapp/echo/hello?name=a&ecp_token=null&ecp.mapp=true", url);
		// not a service address: only the token is added
		assertEquals("http://h/x?ecp_token=null&ecp.mapp=true", MappClient.getMappUrl("http://h/x"));

		// {1} is filled from the trailing argument "bob"; doPost is given a path with no host.
		assertEquals("hello bob traced", MappService.INSTANCE.doGet("http://gateway:8080/ecp/mapp/echo/hello?name={1}", String.class, "bob"));
		assertEquals("got {\"a\":1}", MappService.INSTANCE.doPost("/ecp/mapp/echo/body", "{\"a\":1}", String.class));
	}

	@Test
	public void portlessGatewayUrlReachesTheService() {
		// A gateway URL without a port must still resolve to the service.
		assertEquals("hello cy traced", MappService.INSTANCE.doGet("http://gw.invalid/ecp/mapp/echo/hello?name={1}", String.class, "cy"));
	}

	@Test
	public void mappBigDataServiceReachesTheService() {
		assertEquals("hello dd traced", MappBigDataService.INSTANCE.doGet("http://gw.invalid/ecp/mapp/echo/hello?name={1}", String.class, "dd"));
	}

	@Test
	public void aCachedAsyncGetStillCallsItsOwnCallback() throws Exception {
		// the cache MappService uses when mapp.getRequest.cache is on: an Ehcache one
		CacheItem item = new CacheItem();
		item.setClassId("MappService");
		item.setTypeId("Cache");
		item.setCacheType("ehcache");
		item.setTimeToLiveSeconds("600");
		item.setTimeToIdleSeconds("600");
		item.setMaxElementsInMemory(100);
		CacheServiceManager.INSTANCE.addCache(item);
		System.setProperty("mapp.getRequest.cache", "true");
		try {
			String url = "http://gw.invalid/ecp/mapp/echo/hello?name={1}";
			// The first call passes a null callback and reads the future; the second identical
			// call must still run its own callback even with caching on.
			assertEquals("hello as traced", MappService.INSTANCE.doGetAsync(url, String.class, null, "as").get(10, TimeUnit.SECONDS));
			final CountDownLatch called = new CountDownLatch(1);
			MappService.INSTANCE.doGetAsync(url, String.class, (result, error) -> called.countDown(), "as");
			assertTrue("second callback", called.await(5, TimeUnit.SECONDS));
		}
		finally {
			// Cleared in finally so the flag does not carry over to later tests in the JVM.
			System.clearProperty("mapp.getRequest.cache");
		}
	}

	@Test
	public void clusterListsTheRegisteredApplications() throws Exception {
		// Waits for the registration before reading /actuator/cluster, whose body must name the
		// registry URL.
		MappStandIn.await("eureka", "ecp.mapp.ecptest", 1);
		EcpTestApp.Response cluster = EcpTestApp.get("/actuator/cluster");
		assertTrue(cluster.body, cluster.body.contains("mapp.serviceRegisterUrl:http://127.0.0.1:" + MappStandIn.port() + "/"));
	}

	@Test
	public void exposedApiClientProxyCallsTheService() throws Exception {
		// EchoController.viaClient calls the service through the @ExposedApiClient proxy bean
		assertEquals("hello ann traced|got {\"b\":2}", EcpTestApp.get("/mapptest/exposed?name=ann").body);
	}

	@Test
	public void statusAndRegistrationEndpoints() throws Exception {
		EcpTestApp.Response status = EcpTestApp.get("/Status");
		assertEquals(200, status.status);
		assertEquals("the server [ecp] is running", status.body);

		// Registering "other" through /reg/registerapp adds ecp.mapp.other with this app's port
		// and instanceId "other"; /edas/service only has to answer 200.
		EcpTestApp.Response reg = EcpTestApp.post("/reg/registerapp?appname=other", "application/x-www-form-urlencoded", "");
		assertEquals("other", reg.body);
		assertEquals(1, MappStandIn.await("eureka", "ecp.mapp.other", 1).size());
		EcpTestApp.Response app = EcpTestApp.get("/reg/getapp?appname=other");
		assertEquals(200, app.status);
		assertTrue(app.body, app.body.contains("\"port\":" + EcpTestApp.port()));
		assertTrue(app.body, app.body.contains("\"instanceId\":\"other\""));

		EcpTestApp.Response info = EcpTestApp.get("/actuator/cluster/info");
		assertEquals(200, info.status);
		assertTrue(info.body, info.body.contains("mapp.serviceRegisterUrl:http://127.0.0.1:" + MappStandIn.port() + "/"));

		EcpTestApp.Response edas = EcpTestApp.get("/edas/service?name=x");
		assertEquals(edas.body, 200, edas.status);
	}
}

/*
 * Drives each non-Eureka registry implementation (nacos, consul, cse, edas, dap) through register,
 * heartbeat, lookup and deregister against the RegistryStandIn that MappStandIn serves, and adds a
 * gray-routing lookup and an EDAS address check. start() parks the register URL and the Eureka
 * server list before any test, and sets check times and the EDAS address keys; restore() puts the
 * URL and servers back after all tests. checkCycle sets mapp.serviceRegisterUrl and finds the Mapp
 * for the type through of(). It then snapshots the existing instance ids with ids() and polls
 * awaitNew() for the instance this program adds. All tests share system properties, so each sets
 * the URL it needs before starting its Mapp.
 */
package com.syrotro.ecp.test.mapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.config.ConfigClient;
import com.syrotro.ecp.core.mapp.cons.MappServiceRegisterType;
import com.syrotro.ecp.core.mapp.nacos.NacosRestClient;
import com.syrotro.ecp.core.mapp.service.AbstractMappService;
import com.syrotro.ecp.core.mapp.service.Mapp;
import com.syrotro.ecp.core.mapp.util.MappConfigUtil;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.stubs.registry.RegistryStandIn;
import com.syrotro.ecp.test.EcpTestApp;

/**
 * The other registry types, each through its implementation from the SPI list MappServiceFactory
 * chooses from (the running program uses eureka): register, heartbeat, list, deregister.
 */
public class MappRegistryTypesTest {

	/**
	 * The register URL as it stood before the class ran, written back by restore().
	 */
	private static String registerUrl;
	/**
	 * A copy of the Eureka servers, so restore() can add them back after the live list is cleared.
	 */
	private static Set<String> eurekaServers;

	@BeforeClass
	public static void start() {
		// Must come first: MappStandIn.port(), read below for the EDAS address port, needs the
		// registry running.
		MappStandIn.startAll();
		// the program's Eureka heartbeat resets mapp.serviceRegisterUrl to the Eureka servers it
		// checks: park that list while each type here uses the address its deployment would give
		registerUrl = System.getProperty("mapp.serviceRegisterUrl");
		// Copied into a new set before clear() on the next line empties the shared list; holding
		// the live list itself would lose the servers.
		eurekaServers = new HashSet<String>(MappConfigUtil.getEurekaServers());
		MappConfigUtil.getEurekaServers().clear();
		// Check times for the nacos, consul and cse types, set before any Mapp in this class
		// starts.
		System.setProperty("nacos.check.time", "1");
		System.setProperty("consul.check.time", "1");
		System.setProperty("cse.check.time", "1");
		// EDAS: the Nacos SDK's server from address.server.*, the keys the EDAS agent gives
		System.setProperty("address.server.domain", "127.0.0.1");
		System.setProperty("address.server.port", String.valueOf(MappStandIn.port()));
		// Fixed test credentials and namespace, set together with the address keys above.
		System.setProperty("aliyun.edas.accessKey", "ak");
		System.setProperty("aliyun.edas.secretKey", "sk");
		System.setProperty("aliyun.edas.namespaceId", "ecp-test");
	}

	@AfterClass
	public static void restore() {
		// Runs once after all tests, so later test classes see the program's own register URL
		// again.
		System.setProperty("mapp.serviceRegisterUrl", registerUrl);
		MappConfigUtil.getEurekaServers().addAll(eurekaServers);
	}

	/**
	 * Compares getType() on each Mapp listed for the interface and returns the first match. Every
	 * listed Mapp is cast to AbstractMappService, so one of another class throws
	 * ClassCastException. No match fails the test.
	 */
	private static Mapp of(MappServiceRegisterType type) {
		for (Mapp mapp : ClassUtil.findObjectByInterface(Mapp.class)) {
			if (((AbstractMappService) mapp).getType() == type) {
				return mapp;
			}
		}
		throw new AssertionError("no " + type + " in META-INF/services");
	}

	/**
	 * Snapshot of the ids the registry holds for one service, used as the before set so instances
	 * left by other tests are not taken for the new one.
	 */
	private static Set<String> ids(String registry, String service) {
		Set<String> ids = new HashSet<String>();
		for (RegistryStandIn.Instance i : MappStandIn.get().instances(registry, service)) {
			ids.add(i.id);
		}
		return ids;
	}

	/** The instance of this program that appeared since {@code before}, waiting up to 10 s. */
	private static RegistryStandIn.Instance awaitNew(String registry, String service, Set<String> before) throws InterruptedException {
		// 100 rounds of 100 ms give the 10 s wait. An instance counts only if its id is new and
		// its port is this program's port. Returns null when none appears in time.
		for (int i = 0; i < 100; i++) {
			for (RegistryStandIn.Instance instance : MappStandIn.get().instances(registry, service)) {
				if (!before.contains(instance.id) && instance.port == EcpTestApp.port()) {
					return instance;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Order matters: the URL is set before start() so the Mapp registers at that address, and the
	 * before set is taken before start() so the new instance can be told apart.
	 */
	private static void checkCycle(MappServiceRegisterType type, String url, String registry, String service) throws Exception {
		System.setProperty("mapp.serviceRegisterUrl", url);
		Mapp mapp = of(type);
		Set<String> before = ids(registry, service);
		mapp.start();
		RegistryStandIn.Instance instance = awaitNew(registry, service, before);
		assertTrue(type + " registered", instance != null);
		// The instance is fetched again each round, since heartbeats belongs to the fetched copy;
		// up to 80 rounds of 100 ms, 8 s.
		for (int i = 0; i < 80 && instance.heartbeats == 0; i++) {
			Thread.sleep(100);
			instance = awaitNew(registry, service, before);
		}
		assertTrue(type + " heartbeat", instance.heartbeats > 0);

		// Ports of every instance the Mapp returns for the vip; the test passes when this
		// program's port is among them.
		List<Integer> ports = new ArrayList<Integer>();
		// with the blank gray version every lookup passes (no gray route)
		for (ServerInfo info : mapp.getServerInfos("/ecp/mapp/ecptest", null)) {
			ports.add(info.getPort());
		}
		assertTrue(type + " lookup " + ports, ports.contains(EcpTestApp.port()));

		// Deregistration is checked right after stop(), with no wait.
		mapp.stop();
		assertTrue(type + " deregistered", !ids(registry, service).contains(instance.id));
	}

	@Test
	public void nacos() throws Exception {
		// The registry-side name differs by type: dotted for nacos, cse, edas and dap, dashed for
		// consul.
		checkCycle(MappServiceRegisterType.nacos, "http://127.0.0.1:" + MappStandIn.port() + "/", "nacos", "ecp.mapp.ecptest");
	}

	@Test
	public void consul() throws Exception {
		// the agent address without a trailing slash: the client appends "/v1/..."
		checkCycle(MappServiceRegisterType.consul, "http://127.0.0.1:" + MappStandIn.port(), "consul", "ecp-mapp-ecptest");
	}

	@Test
	public void cse() throws Exception {
		checkCycle(MappServiceRegisterType.cse, "http://127.0.0.1:" + MappStandIn.port(), "cse", "ecp.mapp.ecptest");
	}

	@Test
	public void edas() throws Exception {
		// start() names the services the heartbeat and stop() act on (the CSE test may have set them)
		System.clearProperty("mapp.vipAddress");
		// EDAS registers on the nacos side of the registry, so the new instance is looked for
		// under "nacos".
		checkCycle(MappServiceRegisterType.edas, "http://127.0.0.1:" + MappStandIn.port() + "/", "nacos", "ecp.mapp.ecptest");
	}

	@Test
	public void edasAddressWithoutSchemeIsKept() throws Exception {
		// resetEdasAddress is private and static, so it is called by reflection on a null target
		// with an address that has no scheme; the register URL must then equal it unchanged.
		Method reset = MappConfigUtil.class.getDeclaredMethod("resetEdasAddress", String.class);
		reset.setAccessible(true);
		reset.invoke(null, "127.0.0.1:8848");
		assertEquals("127.0.0.1:8848", System.getProperty("mapp.serviceRegisterUrl"));
		// Takes the address out of the EDAS server list so it does not carry into other tests.
		MappConfigUtil.getEdasServers().remove("127.0.0.1:8848");
	}

	@Test
	public void dapVariant() throws Exception {
		// The dap type registers on the eureka side of the registry.
		checkCycle(MappServiceRegisterType.dap, "http://127.0.0.1:" + MappStandIn.port() + "/", "eureka", "ecp.mapp.ecptest");
	}

	@Test
	public void grayRoutingPicksTheVersionedInstance() throws Exception {
		RegistryStandIn standIn = MappStandIn.get();
		// Two instances of one service: port 9001 carries gray.version v2 and port 9002 carries
		// none.
		standIn.register("nacos", "ecp.mapp.gray", "127.0.0.1", 9001, Collections.singletonMap("gray.version", "v2"));
		standIn.register("nacos", "ecp.mapp.gray", "127.0.0.1", 9002, Collections.<String, String>emptyMap());
		// Two routes: the first matches user u9 only, the second tenant T1 with version v2. With
		// tenant T1 set, getGrayConfig is expected to give v2.
		standIn.setConfig("gray-routes", "JT_GATEWAY", null,
				"[{\"userId\":\"u9\",\"ecp.mapp.gray\":\"v9\"},{\"tenantId\":\"T1\",\"ecp.mapp.gray\":\"v2\"}]");
		Mapp nacos = of(MappServiceRegisterType.nacos);
		System.setProperty("mapp.serviceRegisterUrl", "http://127.0.0.1:" + MappStandIn.port() + "/");
		System.setProperty("mapp.serviceRegisterType", "nacos");
		System.setProperty("gray.enabled", "true");
		TokenHolder.INSTANCE.setTenantId("T1");
		try {
			String version = ConfigClient.getGrayConfig("/ecp/mapp/gray");
			assertEquals("v2", version);
			// With version v2 only the 9001 instance is returned; the call without a version
			// returns both.
			List<ServerInfo> list = nacos.getServerInfos("/ecp/mapp/gray", version);
			assertEquals(1, list.size());
			assertEquals(9001, list.get(0).getPort());
			assertEquals(2, nacos.getServerInfos("/ecp/mapp/gray").size());
			// a vip address without its leading slash names the same service
			assertNotNull(NacosRestClient.getVipAddress("ecp/mapp/gray"));
			// Tenant T2 matches neither route, so no version comes back.
			TokenHolder.INSTANCE.setTenantId("T2");
			assertNull("no route for another tenant", ConfigClient.getGrayConfig("/ecp/mapp/gray"));
		}
		finally {
			// Cleared in finally so a failed assertion does not leave gray routing on or a tenant
			// set for later tests.
			System.clearProperty("mapp.serviceRegisterType");
			System.clearProperty("gray.enabled");
			TokenHolder.INSTANCE.setTenantId(null);
		}
	}
}

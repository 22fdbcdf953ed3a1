/*
 * Drives the org-code registry held in Redis database 10 under keys PREFIX plus service plus a
 * list suffix. POST /orgcode/cache fills .list, getOrgCode moves a code to .starting as
 * "code=host", and getStarting confirms it into .living. refresh() runs OrgCodeTask against the
 * nacos side of the registry; codes whose service has no live instance go back to .list. Each test
 * names its service with a nanoTime suffix, so data from other runs does not mix in. System
 * properties a test changes (org codes on, server.name, register URL and type, Eureka servers) go
 * back in finally through restore().
 */
package com.syrotro.ecp.test.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.core.mapp.nacos.NacosRestClient;
import com.syrotro.ecp.core.mapp.nacos.RegisterNacosService;
import com.syrotro.ecp.core.mapp.service.Register;
import com.syrotro.ecp.core.mapp.sheduler.OrgCodeTask;
import com.syrotro.ecp.core.mapp.util.MappConfigUtil;
import com.syrotro.ecp.core.mapp.util.OrgCodeUtil;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.util.IPUtil;
import com.syrotro.ecp.service.tool.RedisUtil;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * The org-code registry (the mapp OrgCodeController, OrgCodeUtil, OrgCodeTask; the boot OrgCodeUtil) over
 * the lock's Redis lists (database 10).
 */
public class OrgCodeTest {

	/**
	 * Prefix of every org-code key; the rest names the service and the list.
	 */
	private static final String PREFIX = "orgcodeRegister$info:";

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	/**
	 * A new connection on database 10; callers close it with try-with-resources.
	 */
	private static Jedis db10() {
		Jedis jedis = new Jedis("127.0.0.1", 6379);
		jedis.select(10);
		return jedis;
	}

	@Test
	public void cacheTakeReclaimTempAndDestroy() throws Exception {
		String svc = "h6svc" + System.nanoTime();
		try (Jedis jedis = db10()) {
			// instances "2" puts O1 in the list twice, once for each instance.
			EcpTestApp.Response cache = EcpTestApp.post("/orgcode/cache", "application/json",
					"{\"" + svc + "\":[{\"orgCode\":\"O1\",\"instances\":\"2\"}]}");
			assertEquals("ok", cache.body);
			assertEquals(Arrays.asList("O1", "O1"), jedis.lrange(PREFIX + svc + ".list", 0, -1));
			assertTrue(jedis.lrange(PREFIX + "serviceNames", 0, -1).contains(svc));

			// an instance takes a code at its start and confirms it
			assertEquals("O1", com.syrotro.ecp.core.boot.web.config.OrgCodeUtil.getOrgCode(svc, "h1:1"));
			assertEquals(Collections.singletonList("O1=h1:1"), jedis.lrange(PREFIX + svc + ".starting", 0, -1));
			assertEquals("O1", OrgCodeUtil.getStarting(svc, "h1:1"));
			assertEquals(Collections.singletonList("O1=h1:1"), jedis.lrange(PREFIX + svc + ".living", 0, -1));
			// One O1 is left in .list after the host took the other.
			assertEquals(1, jedis.llen(PREFIX + svc + ".list").longValue());

			// the service has no live instance in the registry: the task gives its code back
			refresh();
			// No instance of svc is registered, so .living is emptied and O1 is back in .list
			// twice.
			assertEquals(0, jedis.llen(PREFIX + svc + ".living").longValue());
			assertEquals(Arrays.asList("O1", "O1"), jedis.lrange(PREFIX + svc + ".list", 0, -1));

			// a temp code is handed out before the list
			assertEquals("ok", EcpTestApp.post("/orgcode/cache/temp?serverName=" + svc + "&orgCode=T9", null, "").body);
			assertEquals(Collections.singletonList("T9"), jedis.lrange(PREFIX + svc + ".temp", 0, -1));
			String host = IPUtil.getHostIP() + ":" + MappConst.getServerPort();
			// The temp code T9 comes before the list's O1 for this host.
			assertEquals("T9", OrgCodeUtil.getOrgCode(svc, host));

			// this instance goes down: its code goes back to the list
			String serverName = asService(svc);
			try {
				assertEquals("ok", EcpTestApp.get("/orgcode/destory").body);
			}
			finally {
				restore("server.name", serverName);
				System.clearProperty("mapp.orgcode.enabled");
			}
			assertEquals(0, jedis.llen(PREFIX + svc + ".starting").longValue());
			// The returned code goes to the tail of .list, index -1.
			assertEquals("T9", jedis.lindex(PREFIX + svc + ".list", -1));
		}
	}

	@Test
	public void aHostWhoseAddressIsPartOfAnotherTakesACodeOfItsOwn() throws Exception {
		// With two codes, host "h1:1" is the start of "h1:12": each host must take and confirm a
		// code of its own.
		String svc = "h6pre" + System.nanoTime();
		EcpTestApp.post("/orgcode/cache", "application/json",
				"{\"" + svc + "\":[{\"orgCode\":\"O1\",\"instances\":\"1\"},{\"orgCode\":\"O2\",\"instances\":\"1\"}]}");
		String first = com.syrotro.ecp.core.boot.web.config.OrgCodeUtil.getOrgCode(svc, "h1:12");
		assertEquals(first, OrgCodeUtil.getStarting(svc, "h1:12"));
		String second = com.syrotro.ecp.core.boot.web.config.OrgCodeUtil.getOrgCode(svc, "h1:1");
		assertNotEquals(first, second);
		assertEquals(second, OrgCodeUtil.getStarting(svc, "h1:1"));
		assertEquals(second, OrgCodeUtil.getOrgCode(svc, "h1:1"));
	}

	@Test
	public void liveNacosServiceKeepsItsCode() throws Exception {
		String svc = "h23svc" + System.nanoTime();
		String host = IPUtil.getHostIP() + ":" + MappConst.getServerPort();
		try (Jedis jedis = db10()) {
			EcpTestApp.post("/orgcode/cache", "application/json", "{\"" + svc + "\":[{\"orgCode\":\"O2\",\"instances\":\"1\"}]}");
			assertEquals("O2", OrgCodeUtil.getOrgCode(svc, host));
			// this instance registers with Nacos (the registry stand-in) as the service svc, under a vip
			// of its own (other registry tests leave ecp.mapp.ecptest listed there); the Eureka servers
			// are parked, or the Eureka heartbeat points the register URL back at them
			Set<String> eureka = new HashSet<String>(MappConfigUtil.getEurekaServers());
			MappConfigUtil.getEurekaServers().clear();
			String url = System.getProperty("mapp.serviceRegisterUrl");
			System.setProperty("mapp.serviceRegisterUrl", "http://127.0.0.1:" + EcpTestApp.registry().port() + "/");
			String vip = System.getProperty("server.vipaddress");
			System.setProperty("server.vipaddress", "/ecp/mapp/" + svc);
			String serverName = asService(svc);
			try {
				// Registers this instance with the nacos side of the registry; refresh then finds
				// it live, so O2 stays in .living as "O2=host". destory in finally deregisters it.
				NacosRestClient.register();
				refresh();
				assertEquals(Collections.singletonList("O2=" + host), jedis.lrange(PREFIX + svc + ".living", 0, -1));
			}
			finally {
				NacosRestClient.destory();
				restore("server.vipaddress", vip);
				restore("mapp.serviceRegisterUrl", url);
				MappConfigUtil.getEurekaServers().addAll(eureka);
				restore("server.name", serverName);
				System.clearProperty("mapp.orgcode.enabled");
			}
		}
	}

	/** Org codes on, server.name svc; returns the server.name before. */
	private static String asService(String svc) {
		System.setProperty("mapp.orgcode.enabled", "true");
		String serverName = System.getProperty("server.name");
		System.setProperty("server.name", svc);
		return serverName;
	}

	private static void restore(String name, String value) {
		if (value == null) {
			System.clearProperty(name);
		}
		else {
			System.setProperty(name, value);
		}
	}

	@Test
	public void deadInstanceCodeIsHandedOutAgainWhileAnotherLives() throws Exception {
		String svc = "h8svc" + System.nanoTime();
		// One live instance on port 9101; port 9102 takes a code below but is never registered.
		EcpTestApp.registry().register("nacos", "ecp.mapp." + svc, "127.0.0.1", 9101, Collections.<String, String>emptyMap());
		// the service's registry name, where RegisterNacosService reads it
		RedisUtil.getGeneralRedisService().set(PREFIX, svc + ".toServiceName", "ecp.mapp." + svc);
		assertEquals("ok", EcpTestApp.post("/orgcode/cache", "application/json",
				"{\"" + svc + "\":[{\"orgCode\":\"A\",\"instances\":\"1\"},{\"orgCode\":\"B\",\"instances\":\"1\"}]}").body);
		OrgCodeUtil.getOrgCode(svc, "127.0.0.1:9101");
		OrgCodeUtil.getStarting(svc, "127.0.0.1:9101");
		String dead = OrgCodeUtil.getOrgCode(svc, "127.0.0.1:9102");
		OrgCodeUtil.getStarting(svc, "127.0.0.1:9102");
		refresh();
		// After refresh the code of 9102 goes back, so a third host 9103 gets that same code while
		// 9101 stays the only entry in .living.
		assertEquals(dead, OrgCodeUtil.getOrgCode(svc, "127.0.0.1:9103"));
		try (Jedis jedis = db10()) {
			assertEquals(1, jedis.llen(PREFIX + svc + ".living").longValue());
		}
	}

	/** OrgCodeTask over the stand-in's Nacos registry (Register by mapp.serviceRegisterType, read once). */
	private static void refresh() {
		// The previous type and URL are saved and put back in finally; the instanceof check
		// confirms Register.INSTANCE is the Nacos one while the type is nacos.
		String type = System.getProperty("mapp.serviceRegisterType");
		String url = System.getProperty("mapp.serviceRegisterUrl");
		System.setProperty("mapp.serviceRegisterType", "nacos");
		System.setProperty("mapp.orgcode.refresh.enabled", "true");
		System.setProperty("mapp.serviceRegisterUrl", "http://127.0.0.1:" + EcpTestApp.registry().port() + "/");
		try {
			assertTrue(Register.INSTANCE instanceof RegisterNacosService);
			new OrgCodeTask().orgCodeRefresh();
		}
		finally {
			restore("mapp.serviceRegisterUrl", url);
			System.clearProperty("mapp.orgcode.refresh.enabled");
			restore("mapp.serviceRegisterType", type);
		}
	}
}

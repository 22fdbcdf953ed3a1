/*
 * Checks the balancer BalanceFactory gives for each mapp.balance.type, and how recorded call
 * results move the per-node health that the default MappBestBalance uses. It also checks a
 * config-centre value read at start and changed while running, and MappClient's Hystrix path. The
 * balance test calls getInstance() again after each property change, relying on it to read the
 * type at each call. server() builds nodes that differ only in address and port, all under one
 * vip. Properties, the client IP and reflected fields a test changes are put back in finally
 * blocks.
 */
package com.syrotro.ecp.test.mapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.balance.BalanceFactory;
import com.syrotro.ecp.core.mapp.balance.MappBestBalance;
import com.syrotro.ecp.core.mapp.balance.MappLoadBalanceService;
import com.syrotro.ecp.core.mapp.client.MappClient;
import com.syrotro.ecp.framework.token.TokenHolder;

/** Load balancing, the config centre and Hystrix around MappClient. */
public class MappRulesTest {

	@BeforeClass
	public static void start() {
		// Starts the program and registers the echo service that the Hystrix test calls.
		MappStandIn.startAll();
	}

	/**
	 * A node on vip /ecp/mapp/lb with context path "/"; only the ip and port vary.
	 */
	private static ServerInfo server(String ip, int port) {
		ServerInfo s = new ServerInfo();
		s.setIpAddress(ip);
		s.setPort(port);
		s.setVipAddress("/ecp/mapp/lb");
		s.setContextPath("/");
		return s;
	}

	@Test
	public void eachBalanceTypePicksAsDescribed() throws Exception {
		List<ServerInfo> list = Arrays.asList(server("10.0.0.1", 1), server("10.0.0.2", 2), server("10.0.0.3", 3));
		try {
			System.setProperty("mapp.balance.type", "robin");
			Set<ServerInfo> seen = new HashSet<ServerInfo>();
			// One pick before the loop and three in it: all three nodes must come up, including
			// the first, which a robin that visits each node once in every three calls gives from
			// any start.
			ServerInfo first = BalanceFactory.getInstance().select(list);
			for (int i = 0; i < 3; i++) {
				seen.add(BalanceFactory.getInstance().select(list));
			}
			assertEquals("robin visits every node in turn", 3, seen.size());
			assertTrue(seen.contains(first));

			System.setProperty("mapp.balance.type", "random");
			assertTrue(list.contains(BalanceFactory.getInstance().select(list)));

			System.setProperty("mapp.balance.type", "client_ip_first");
			// With the client IP set to the second node's address, client_ip_first must pick that
			// node, port 2.
			TokenHolder.INSTANCE.setClientIP("10.0.0.2");
			assertEquals(2, BalanceFactory.getInstance().select(list).getPort());
			TokenHolder.INSTANCE.clearClientIP();

			System.clearProperty("mapp.balance.type");
			// No type set gives MappBestBalance. It returns null for a null list, and the only
			// node for a one-element list.
			assertTrue(BalanceFactory.getInstance() instanceof MappBestBalance);
			assertNull(BalanceFactory.getInstance().select(null));
			assertEquals(list.get(0), BalanceFactory.getInstance().select(list.subList(0, 1)));
		}
		finally {
			System.clearProperty("mapp.balance.type");
			TokenHolder.INSTANCE.clearClientIP();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aFailedCallLowersHealthAndTheBestBalanceAvoidsIt() throws Exception {
		ServerInfo bad = server("10.0.1.1", 1);
		ServerInfo good = server("10.0.1.2", 2);
		// health is a private static map keyed "ip:port", read by reflection so its scores can be
		// checked directly.
		Field f = MappBestBalance.class.getDeclaredField("health");
		f.setAccessible(true);
		Map<String, Integer> health = (Map<String, Integer>) f.get(null);
		// health is scored against the request-time range of every call the program made so far (other
		// tests' calls): start from a new day's range, as the balancer's daily reset leaves it
		Method resetData = MappBestBalance.class.getDeclaredMethod("resetData");
		resetData.setAccessible(true);
		resetData.invoke(null);
		// One success each first; the bad node then scores 1000, and 333 after its first failure.
		MappLoadBalanceService.recordRequestResult(good, true, 10);
		MappLoadBalanceService.recordRequestResult(bad, true, 10);
		assertEquals(Integer.valueOf(1000), health.get("10.0.1.1:1"));
		MappLoadBalanceService.recordRequestResult(bad, false, 10);
		assertEquals(Integer.valueOf(333), health.get("10.0.1.1:1"));
		MappLoadBalanceService.recordRequestResult(bad, false, 10);
		MappLoadBalanceService.recordRequestResult(bad, false, 10);
		MappLoadBalanceService.recordRequestResult(bad, false, 10);
		// After four failures in all, the bad node may be picked in fewer than 40 of 200
		// selections, a fifth.
		int picksOfBad = 0;
		for (int i = 0; i < 200; i++) {
			if (BalanceFactory.getInstance().select(Arrays.asList(bad, good)) == bad) {
				picksOfBad++;
			}
		}
		assertTrue("bad picked " + picksOfBad, picksOfBad < 40);
		// a negative request time marks the node down; a registry refresh brings it back
		MappLoadBalanceService.recordRequestResult(bad, false, -1);
		// The -1 request time leaves health at -1; resetHealth with the node puts it back at 1000.
		assertEquals(Integer.valueOf(-1), health.get("10.0.1.1:1"));
		MappLoadBalanceService.resetHealth(Arrays.asList(bad));
		assertEquals(Integer.valueOf(1000), health.get("10.0.1.1:1"));
	}

	@Test
	public void configCentreValueAtStartAndChangeWhileRunning() throws Exception {
		// Waits up to 150 rounds of 100 ms, 15 s, for the value the program loaded from the config
		// centre at start.
		for (int i = 0; i < 150 && System.getProperty("mapp.test.fromconfig") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("at-start", System.getProperty("mapp.test.fromconfig"));
		// The new content mixes a key=value line and a key: value line; both must turn into system
		// properties.
		MappStandIn.get().setConfig("ecp-test", "ECP_GROUP", null, "mapp.test.fromconfig=changed\nmapp.test.other: yes\n");
		for (int i = 0; i < 150 && !"changed".equals(System.getProperty("mapp.test.fromconfig")); i++) {
			Thread.sleep(100);
		}
		assertEquals("changed", System.getProperty("mapp.test.fromconfig"));
		assertEquals("yes", System.getProperty("mapp.test.other"));
	}

	@Test
	public void hystrixRunsTheCallAndFallsBackOnTimeout() throws Exception {
		// isHystrix is private and static, read and set by reflection and put back in finally.
		Field f = MappClient.class.getDeclaredField("isHystrix");
		f.setAccessible(true);
		boolean before = f.getBoolean(null);
		f.setBoolean(null, true); // what client.hystrix=true sets when MappClient loads
		try {
			// Path /ecp/mapp/echo is the vip MappStandIn registers for this program itself, so the
			// call reaches the running program.
			String url = "http://gw:8080/ecp/mapp/echo/";
			assertEquals("hello h traced", MappClient.INSTANCE.getForObject(url + "hello?name=h", String.class));
			// the default Hystrix timeout is 1 s; the service answers after 3 s: the fallback gives null
			assertNull(MappClient.INSTANCE.getForObject(url + "slow", String.class));
		}
		finally {
			f.setBoolean(null, before);
		}
	}
}

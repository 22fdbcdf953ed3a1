package com.syrotro.ecp.test.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.framework.log.memorychainlog.util.DeflaterUtils;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 016's outbound interceptors on 012's MappClient: a call made through MappClient while the
 * request collects a memory chain log carries mclogflag, and the callee's log joins the chain.
 */
public class MappClientChainLogTest {

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Test
	public void pooledInstanceCarriesTheChain() throws Exception {
		assertChain("pool");
	}

	@Test
	public void simpleFactoryInstanceCarriesTheChain() throws Exception {
		assertChain("simple");
	}

	private static void assertChain(String client) throws Exception {
		String marker = UUID.randomUUID().toString();
		Response response = EcpTestApp.get("/logtest/mappclient?client=" + client + "&marker=" + marker, "mclogflag", "true");
		assertEquals(response.body, 200, response.status);
		assertEquals("leaf " + marker, response.body);
		String logId = response.header("mclogid");
		String relation = EcpTestApp.get("/actuator/memorychainlog/log/getChainLogRelation?logId=" + logId).body;
		assertTrue(relation, relation.contains("call remote server{url:" + response.header("mclserverurl")));
		String log = DeflaterUtils.unzipString(EcpTestApp.get("/actuator/memorychainlog/log/collect?logId=" + logId).body);
		int parent = log.indexOf("chain marker " + marker);
		int remoteStart = log.indexOf("[TrackingLog][CALLREMOTE]");
		int child = log.indexOf("[TrackingLog][HTTPREQUEST][Request][url=/logtest/leaf");
		int leaf = log.indexOf("leaf marker " + marker);
		assertTrue(log, parent >= 0 && remoteStart > parent);
		assertTrue(log, child > remoteStart && leaf > child);
		// one interceptor per call: one start and one end line
		assertEquals(log, 2, log.split("\\[TrackingLog\\]\\[CALLREMOTE\\]", -1).length - 1);
	}
}

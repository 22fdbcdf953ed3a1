package com.syrotro.ecp.test.log;

import static org.junit.Assert.assertEquals;

import com.syrotro.ecp.test.EcpTestApp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chain log's outbound interceptors on MappClient: a call made through MappClient while the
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
		String log = MemoryChainLogTest.assertChainCollected("/logtest/mappclient", client);
		// one interceptor per call: one start and one end line
		assertEquals(log, 2, log.split("\\[TrackingLog\\]\\[CALLREMOTE\\]", -1).length - 1);
	}
}

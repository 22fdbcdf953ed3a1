package com.syrotro.ecp.test.cache;

import static org.junit.Assert.assertEquals;

import com.syrotro.ecp.test.EcpTestApp;

import org.junit.Test;

/**
 * The request thread cache: ProxyFilter runs the cache's ProxyFilterRoundHandler (IProxyFilterRoundHandler
 * SPI) around each request, which opens the thread's cache before and empties it after.
 */
public class RequestThreadCacheTest {

	@Test
	public void eachRequestGetsAnEmptyThreadCacheThatHoldsWithinIt() throws Exception {
		EcpTestApp.start();
		for (int i = 0; i < 6; i++) {
			assertEquals("null,v" + i, EcpTestApp.get("/cachetest/threadcache?v=v" + i).body);
		}
	}
}

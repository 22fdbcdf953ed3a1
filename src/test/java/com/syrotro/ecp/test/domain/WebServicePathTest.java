package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrotro.ecp.core.framework.internal.ws.WebServiceManager;
import com.syrotro.ecp.test.EcpTestApp;

import java.io.Serializable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WebServiceManager: with -Dws.config (ecp-test.properties) an interface listed in
 * /webservice.properties (src/test/resources) gets its path, and is picked out of a service's interfaces.
 */
public class WebServicePathTest {

	/** An application's web-service interface, listed in /webservice.properties. */
	public interface LedgerWs {
	}

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Test
	public void anInterfaceIsMappedToItsConfiguredPath() {
		assertEquals("/ws/ledger", WebServiceManager.getWebServicePath(new Class<?>[] { Serializable.class, LedgerWs.class }));
		assertNull(WebServiceManager.getWebServicePath(new Class<?>[] { Serializable.class }));
		assertArrayEquals(new Class<?>[] { LedgerWs.class },
				WebServiceManager.getWebServiceInterfaces(new Class<?>[] { Serializable.class, LedgerWs.class }));
	}
}

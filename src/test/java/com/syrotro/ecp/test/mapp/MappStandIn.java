package com.syrotro.ecp.test.mapp;

import java.util.Collections;
import java.util.List;

import com.syrotro.ecp.stubs.registry.RegistryStandIn;
import com.syrotro.ecp.test.EcpTestApp;

/** The registry stand-in of the mapp tests: the one EcpTestApp starts with the program. */
final class MappStandIn {

	private MappStandIn() {
	}

	static RegistryStandIn get() {
		return EcpTestApp.registry();
	}

	/**
	 * Starts the stand-in, then the program, and registers the echo service: the program itself,
	 * under vip /ecp/mapp/echo, as a second instance (the remote service of MappClient/MappService).
	 */
	static synchronized void startAll() {
		EcpTestApp.start();
		if (get().instances("eureka", "ecp.mapp.echo").isEmpty()) {
			get().register("eureka", "ecp.mapp.echo", "127.0.0.1", EcpTestApp.port(),
					Collections.singletonMap("app", "ecp.mapp.echo-.-127.0.0.1-" + EcpTestApp.port()));
		}
	}

	static int port() {
		return get().port();
	}

	/** Waits up to 15 s for the stand-in to hold n instances of the service. */
	static List<RegistryStandIn.Instance> await(String registry, String service, int n) throws InterruptedException {
		List<RegistryStandIn.Instance> list = get().instances(registry, service);
		for (int i = 0; i < 150 && list.size() != n; i++) {
			Thread.sleep(100);
			list = get().instances(registry, service);
		}
		return list;
	}
}

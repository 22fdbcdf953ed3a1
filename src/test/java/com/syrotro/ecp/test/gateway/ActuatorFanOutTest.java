package com.syrotro.ecp.test.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.syrotro.ecp.core.mapp.nacos.MappNacosRestService;
import com.syrotro.ecp.core.mapp.service.AbstractMappService;
import com.syrotro.ecp.core.mapp.service.Mapp;
import com.syrotro.ecp.core.mapp.util.MappConfigUtil;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

/**
 * The test console's rest fan-out (/actuator/test/rest): the address is called on every instance
 * of Mapp.INSTANCE.getAllInstance(). Only the Nacos client lists all instances (the others give
 * null), so for this call the program's Mapp.INSTANCE is the Nacos one, reading the registry
 * stand-in, where a small HTTP server and the program itself are registered.
 */
public class ActuatorFanOutTest {

	private static HttpServer other;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		EcpTestApp.start();
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			byte[] out = ("fanout answers " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		other.start();
		port = other.getAddress().getPort();
		EcpTestApp.registry().register("nacos", "ecp.mapp.fanout", "127.0.0.1", port,
				Collections.<String, String>emptyMap());
		EcpTestApp.registry().register("nacos", "ecp.mapp.ecptest", "127.0.0.1", EcpTestApp.port(),
				Collections.<String, String>emptyMap());
	}

	@AfterClass
	public static void stop() {
		other.stop(0);
	}

	// rest fan-out: one table row per registered instance with what its /Status answered
	@Test
	public void restFansOutToTheRegisteredInstances() throws Exception {
		Mapp eureka = Mapp.INSTANCE;
		String url = System.getProperty("mapp.serviceRegisterUrl");
		// the program's Eureka heartbeat resets mapp.serviceRegisterUrl to the Eureka servers it checks,
		// from its own thread: park that list (as OrgCodeTest and MappRegistryTypesTest do)
		Set<String> eurekaServers = new HashSet<String>(MappConfigUtil.getEurekaServers());
		MappConfigUtil.getEurekaServers().clear();
		// the Nacos client's service list reads <url>/v1/ns/...; its other calls append nacos/ unless the url ends in it
		String nacosUrl = "http://127.0.0.1:" + EcpTestApp.registry().port() + "/nacos/";
		setInstance(nacos());
		Response r;
		try {
			// a heartbeat under way when the list was parked writes its list once more: then ask again
			int tries = 0;
			do {
				System.setProperty("mapp.serviceRegisterUrl", nacosUrl);
				clearNacosUrls();
				r = EcpTestApp.get("/actuator/test/rest?address=/Status");
			} while (!nacosUrl.equals(System.getProperty("mapp.serviceRegisterUrl")) && ++tries < 3);
		}
		finally {
			setInstance(eureka);
			System.setProperty("mapp.serviceRegisterUrl", url);
			MappConfigUtil.getEurekaServers().addAll(eurekaServers);
		}
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("<td>127.0.0.1:" + port + "</td>"));
		assertTrue(r.body, r.body.contains("fanout answers /Status"));
		assertTrue(r.body, r.body.contains("<td>127.0.0.1:" + EcpTestApp.port() + "</td>"));
		assertTrue(r.body, r.body.contains("the server [ecp] is running"));
	}

	private static Mapp nacos() {
		for (Mapp mapp : ClassUtil.findObjectByInterface(Mapp.class)) {
			if ("nacos".equals(((AbstractMappService) mapp).getType().name())) {
				return mapp;
			}
		}
		throw new AssertionError("no nacos Mapp in META-INF/services");
	}

	/** The Nacos client builds its static list URLs once, from mapp.serviceRegisterUrl as it is then: let this call build them. */
	private static void clearNacosUrls() throws Exception {
		for (String name : new String[] { "serviceUrl", "instanceUrl" }) {
			Field field = MappNacosRestService.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Mapp.INSTANCE is an interface constant, set once from mapp.serviceRegisterType at start (sun.misc.Unsafe). */
	private static void setInstance(Mapp mapp) throws Exception {
		Class<?> type = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = type.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		Field field = Mapp.class.getField("INSTANCE");
		Object base = type.getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
		Object offset = type.getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
		type.getMethod("putObjectVolatile", Object.class, long.class, Object.class).invoke(unsafe, base, offset, mapp);
	}
}

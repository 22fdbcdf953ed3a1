package com.syrotro.ecp.test.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syrotro.ecp.core.mapp.client.MappBigDataClient;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

/**
 * The gateway (ProxyFilter) and the actuator endpoints of the running program. A second
 * instance, a small HTTP server, is registered in the registry stand-in under vip /ecp/mapp/gwother.
 */
public class GatewayTest {

	private static HttpServer other;
	private static final List<String> seen = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		EcpTestApp.start();
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", GatewayTest::answer);
		other.start();
		int port = other.getAddress().getPort();
		EcpTestApp.registry().register("eureka", "ecp.mapp.gwother", "127.0.0.1", port,
				Collections.singletonMap("app", "ecp.mapp.gwother-.-127.0.0.1-" + port));
	}

	@AfterClass
	public static void stop() {
		other.stop(0);
	}

	/** The second instance: /.../missing is a 404, anything else echoes method, path, query and body. */
	private static void answer(HttpExchange ex) throws IOException {
		String uri = ex.getRequestURI().toString();
		String body = read(ex.getRequestBody());
		seen.add(ex.getRequestMethod() + " " + uri + " token=" + ex.getRequestHeaders().getFirst("ecp_token"));
		byte[] out;
		if (uri.contains("/missing")) {
			out = "no such thing".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/plain");
			ex.sendResponseHeaders(404, out.length);
		} else {
			out = (ex.getRequestMethod() + " " + uri + " [" + body + "]").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/plain;charset=UTF-8");
			ex.getResponseHeaders().add("X-Backend", "gwother");
			ex.sendResponseHeaders(201, out.length);
		}
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	// a request for another vip is proxied; status, headers and body come back, a 404 stays a 404
	@Test
	public void proxiesARequestForAnotherVip() throws Exception {
		Response r = EcpTestApp.get("/ecp/mapp/gwother/api/hello?x=1");
		assertEquals(201, r.status);
		assertEquals("gwother", r.header("X-Backend"));
		assertEquals("GET /ecp/mapp/gwother/api/hello?x=1 []", r.body);
		assertNotNull(r.header("Trace-Id"));

		Response post = EcpTestApp.post("/ecp/mapp/gwother/api/save", "application/json", "{\"a\":1}");
		assertEquals(201, post.status);
		assertEquals("POST /ecp/mapp/gwother/api/save [{\"a\":1}]", post.body);

		Response missing = EcpTestApp.get("/ecp/mapp/gwother/api/missing");
		assertEquals(404, missing.status);
		assertEquals("no such thing", missing.body);
	}

	// MappBigDataClient's GET and POST rewrite a service address once: one token reaches the instance
	@Test
	public void bigDataClientRewritesTheAddressOnce() throws Exception {
		String url = "http://gw.invalid/ecp/mapp/gwother/api/big";
		MappBigDataClient client = MappBigDataClient.INSTANCE;
		for (String body : new String[] { client.doGet(url), client.doGet(url, Collections.<String, Object>emptyMap()),
				client.doPost(url), client.doPost(url, Collections.<String, Object>emptyMap()) }) {
			assertTrue(body, body.contains(" /ecp/mapp/gwother/api/big?ecp_token="));
			assertEquals(body, 2, body.split("ecp_token=", -1).length);
		}
	}

	// ProxyFilter ends each request's VPD state through VPDUtil.cleanVpd, printing no stack trace
	@Test
	public void aProxiedRequestPrintsNoStackTrace() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			assertEquals(201, EcpTestApp.get("/ecp/mapp/gwother/api/vpd").status);
		}
		finally {
			System.setErr(err);
		}
		assertFalse(printed.toString(), printed.toString().contains("cleanVpd"));
	}

	@Test
	public void ownAndUnregisteredPathsStayLocalAndTheTokenDoesNotOutliveItsRequest() throws Exception {
		int before = seen.size();
		// the program's own vip and a vip nobody registered are served here, not proxied
		assertEquals(200, EcpTestApp.get("/actuator/healthcheck").status);
		assertEquals(404, EcpTestApp.get("/ecp/mapp/gwnobody/api/x").status);
		assertEquals(before, seen.size());

		assertEquals("T-1", EcpTestApp.get("/gatewaytest/token?ecp_token=T-1").body);
		for (int i = 0; i < 5; i++) {
			assertEquals("none", EcpTestApp.get("/gatewaytest/token").body);
		}
		// the token goes on to the instance as its header
		EcpTestApp.get("/ecp/mapp/gwother/api/t", "ecp_token", "T-2");
		assertTrue(seen.get(seen.size() - 1), seen.get(seen.size() - 1).endsWith("token=T-2"));
	}

	// the trace lists a request just made, and is emptied by the call
	@Test
	public void traceListsTheLastRequestsThenIsCleared() throws Exception {
		EcpTestApp.get("/actuator/trace");
		assertEquals(200, EcpTestApp.get("/gatewaytest/token").status);
		JSONArray traces = JSON.parseArray(EcpTestApp.get("/actuator/trace").body);
		boolean found = false;
		for (Object o : traces) {
			found |= "/gatewaytest/token".equals(((JSONObject) o).getString("restApi"));
		}
		assertTrue(traces.toString(), found);
		// the next call holds at most the previous trace call itself
		for (Object o : JSON.parseArray(EcpTestApp.get("/actuator/trace").body)) {
			assertEquals("/actuator/trace", ((JSONObject) o).getString("restApi"));
		}
	}

	// Prometheus text format with the JVM collectors
	@Test
	public void prometheusWritesTheJvmMetrics() throws Exception {
		Response r = EcpTestApp.get("/actuator/prometheus");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("# TYPE jvm_memory_bytes_used gauge"));
		assertTrue(r.body.contains("jvm_threads_current "));
		assertTrue(r.body.contains("process_cpu_seconds_total "));
	}

	// healthcheck and env values
	@Test
	public void healthcheckAndEnvValues() throws Exception {
		assertEquals("ecp -> is running.", EcpTestApp.get("/actuator/healthcheck").body);
		JSONObject values = JSON.parseObject(EcpTestApp.get("/actuator/test/env/value/server.vipaddress,spring.application.name").body);
		assertEquals("/ecp/mapp/ecptest", values.getString("server.vipaddress"));
		assertEquals("ecp-test", values.getString("spring.application.name"));
		assertFalse(values.containsKey("x"));
	}
}

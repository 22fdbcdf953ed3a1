/*
 * Checks the running program over HTTP and through its Spring context: EcpTestApp.start brings it
 * up once in this JVM on a free port, and each test calls an endpoint with EcpTestApp.get or post
 * and checks status, headers and body. The two tests that set mapp.gw and response.advice clear
 * them in finally, because the program's answers change with them and JUnit gives no test order,
 * so others would see wrapped bodies.
 */
package com.syrotro.ecp.test.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.ApplicationContext;

/**
 * The program's start and its web layer, as Application starts them.
 */
public class BootTest {

	/**
	 * start keeps the first context, so later calls to start, port and url reuse this one program.
	 */
	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Test
	public void serverAnswersOnItsPortAsEcp() throws Exception {
		// The program must report the free port EcpTestApp chose and put into server.port.
		assertEquals(EcpTestApp.port(), MappConst.getServerPort());
		Response response = EcpTestApp.get("/actuator/envinfo");
		assertEquals(200, response.status);
		assertEquals("ecp", response.header("Server"));
	}

	@Test
	public void envinfoListsTheSystemPropertiesFiltered() throws Exception {
		// The last path segment filters the list: each line is name, the separator " --->>>  ",
		// then the value, and unmatched properties such as user.dir are left out.
		Response response = EcpTestApp.get("/actuator/envinfo/java.version");
		assertTrue(response.body.contains("java.version --->>>  " + System.getProperty("java.version")));
		assertTrue(!response.body.contains("user.dir"));
	}

	@Test
	public void applicationBuilderSetsItsTwoSystemProperties() throws Exception {
		// ApplicationBuilder sets both properties before the start, so envinfo lists them with
		// exactly these values.
		assertTrue(EcpTestApp.get("/actuator/envinfo/spring.main.allow-bean-definition-overriding").body
				.contains("spring.main.allow-bean-definition-overriding --->>>  true"));
		assertTrue(EcpTestApp.get("/actuator/envinfo/java.util.logging.config.file").body
				.contains("java.util.logging.config.file --->>>  logging.properties"));
	}

	@Test
	public void jarinfoListsTheClassPathJars() throws Exception {
		Response response = EcpTestApp.get("/actuator/jarinfo/spring-core");
		// The body is the failure message, so a wrong listing shows what was found on the class
		// path.
		assertTrue(response.body, response.body.startsWith("spring-core-4.3.25.RELEASE.jar --->>>  "));
	}

	@Test
	public void requireJsIsFollowedByTheMergedAmdConfig() throws Exception {
		Response response = EcpTestApp.get("/assets/scripts/require.js");
		assertEquals(200, response.status);
		assertTrue(response.body.contains("@license RequireJS"));
		// The merged config comes last: from the last "require.config(" the 15-character prefix
		// and the last two characters, such as ");", are cut, leaving the JSON object.
		String config = response.body.substring(response.body.lastIndexOf("require.config("));
		JSONObject json = JSON.parseObject(config.substring("require.config(".length(), config.length() - 2));
		String std = json.getJSONObject("paths").getString("std");
		assertEquals("/assets/std", std);
		// The std path from the config must itself be served, so it points at real files.
		assertEquals(200, EcpTestApp.get(std + "/plugins/requirejs/require.js").status);
		assertEquals(30, json.getIntValue("waitSeconds"));
		// With debug=1 the body is longer yet still carries the same std path.
		Response debug = EcpTestApp.get("/assets/scripts/require.js?debug=1");
		assertTrue(debug.body.length() > response.body.length());
		assertTrue(debug.body.contains("\"std\":\"/assets/std\""));
	}

	@Test
	public void staticFilesGetCacheControlAndComeFromTheUnzipFolder() throws Exception {
		Response response = EcpTestApp.get("/assets/std/plugins/requirejs/require.js");
		assertEquals(200, response.status);
		// 21600 seconds is six hours of caching.
		assertEquals("max-age=21600", response.header("Cache-Control"));
		assertEquals("FILEHIT", response.header("Resource-Cache"));
	}

	@Test
	public void unknownPathAnswers404WithTheEcpPage() throws Exception {
		Response response = EcpTestApp.get("/no/such/page");
		assertEquals(404, response.status);
		assertTrue(response.body.contains("<h1>404</h1>"));
	}

	@Test
	public void sessionKeepsAnAttributeAcrossRequests() throws Exception {
		// put stores v and sets the SESSION cookie; sending the cookie back reads "kept", while a
		// request without it gets a session with no v, which comes back as the text null.
		Response put = EcpTestApp.get("/test/boot/session/put?v=kept");
		String session = put.cookie("SESSION");
		assertNotNull(session);
		Response get = EcpTestApp.get("/test/boot/session/get", "Cookie", "SESSION=" + session);
		assertEquals("kept", get.body);
		assertEquals("null", EcpTestApp.get("/test/boot/session/get").body);
	}

	@Test
	public void jsonBodiesGoThroughFastjsonWithEcpDates() throws Exception {
		// The Java literal sends the JSON string \/Date(1000+0800)\/; the converter reads it as
		// the Date 1000 ms after the epoch and writes it back in the same form, so parsing the
		// answer into Item gives new Date(1000).
		Response response = EcpTestApp.post("/test/boot/echo", "application/json",
				"{\"name\":\"a\",\"date\":\"\\\\/Date(1000+0800)\\\\/\"}");
		assertEquals(200, response.status);
		JSONObject json = JSON.parseObject(response.body);
		assertEquals("\\/Date(1000+0800)\\/", json.getString("date"));
		assertEquals("a", json.getString("name"));
		assertEquals(new Date(1000), JSON.parseObject(response.body, BootTestController.Item.class).getDate());
	}

	@Test
	public void responseAdviceWrapsOnlyOnAGatewayWithAdviceOn() throws Exception {
		// Plain "x" comes back without mapp.gw and with mapp.gw alone; only both properties
		// together wrap it as JSON with data "x" and code "0".
		assertEquals("x", EcpTestApp.get("/test/boot/value").body);
		System.setProperty("mapp.gw", "true");
		try {
			assertEquals("x", EcpTestApp.get("/test/boot/value").body);
			System.setProperty("response.advice", "true");
			JSONObject wrapped = JSON.parseObject(EcpTestApp.get("/test/boot/value").body);
			assertEquals("x", wrapped.getString("data"));
			assertEquals("0", wrapped.getString("code"));
		}
		finally {
			System.clearProperty("mapp.gw");
			System.clearProperty("response.advice");
		}
	}

	@Test
	public void responseAdviceWrapsJsonTextThatIsNoCommonResult() throws Exception {
		// The parameter is {"a":1} URL-encoded, and it is stored before the properties are set so
		// the put answer stays plain; the JSON text is still wrapped as data.
		String session = EcpTestApp.get("/test/boot/session/put?v=%7B%22a%22%3A1%7D").cookie("SESSION");
		System.setProperty("mapp.gw", "true");
		System.setProperty("response.advice", "true");
		try {
			JSONObject wrapped = JSON.parseObject(EcpTestApp.get("/test/boot/session/get", "Cookie", "SESSION=" + session).body);
			assertEquals("{\"a\":1}", wrapped.getString("data"));
			assertEquals("0", wrapped.getString("code"));
		}
		finally {
			System.clearProperty("mapp.gw");
			System.clearProperty("response.advice");
		}
	}

	@Test
	public void securityConfigListenerSetsTheLoginUrls() throws Exception {
		// The listener's value for spring.security.login.url must be /default/login.html.
		Response response = EcpTestApp.get("/actuator/envinfo/spring.security.login.url");
		assertTrue(response.body.contains("spring.security.login.url --->>>  /default/login.html"));
	}

	@Test
	public void webComponentsAreRegisteredWithTheirAnnotationsAttributes() {
		// start returns the running context, so the registration beans built from the components'
		// annotations can be read with their order, URL patterns and servlet name.
		ApplicationContext context = EcpTestApp.start();
		FilterRegistrationBean filter = context.getBean("dapResourceCacheFilterRegistration", FilterRegistrationBean.class);
		assertEquals(-1, filter.getOrder());
		assertTrue(filter.getUrlPatterns().contains("/*"));
		ServletRegistrationBean servlet = context.getBean("requireAmdServletRegistration", ServletRegistrationBean.class);
		assertEquals("RequireAmdServlet", servlet.getServletName());
		assertTrue(servlet.getUrlMappings().contains("/assets/scripts/require.js"));
	}
}

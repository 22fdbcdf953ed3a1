package com.syrotro.ecp.test.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.security.util.CommUtil;
import com.syrotro.ecp.security.util.DataReplaceUtil;
import com.syrotro.ecp.security.util.SecurityCheckUtil;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SecurityFilter and its checks on the running program, called as the ECP web client calls it: a
 * session and token from a first page, and a fresh CM header on each REST call.
 */
public class SecurityFilterTest {

	private static final String REFUSED = "Security check failure.";
	private static final AtomicInteger SEQ = new AtomicInteger(10);

	private String savedCheck;
	private String token;

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Before
	public void securityOn() throws Exception {
		savedCheck = System.getProperty("security.check");
		System.setProperty("security.check", "true");
		// The first page (html) gets a session and the token cookie, as a browser's first visit does.
		Response page = EcpTestApp.get("/test/security/start.html");
		token = page.cookie("ecpDataContext.tokenId");
		assertNotNull(token);
		assertEquals(token, page.cookie("SESSION"));
	}

	@After
	public void securityBack() {
		if (savedCheck == null) {
			System.clearProperty("security.check");
		} else {
			System.setProperty("security.check", savedCheck);
		}
		System.clearProperty("security.xss.check");
	}

	/** A fresh CM header: the transposition cipher of "n,now" keyed on the token. */
	private String cm() {
		return DataReplaceUtil.encryData(SEQ.incrementAndGet() + "," + System.currentTimeMillis(), SecurityCheckUtil.getKeyFromToken(token));
	}

	private String[] client(String cm, String... more) {
		List<String> h = new ArrayList<String>(Arrays.asList("Cookie", "SESSION=" + token + "; ecpDataContext.tokenId=" + token));
		if (cm != null) {
			h.add("CM");
			h.add(cm);
		}
		h.addAll(Arrays.asList(more));
		return h.toArray(new String[0]);
	}

	private Response get(String path, String... more) throws Exception {
		return EcpTestApp.get(path, client(cm(), more));
	}

	private static void assertRefused(Response r) {
		assertEquals(417, r.status);
		assertEquals(REFUSED, r.body);
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void xssCheckRefusesAScriptParameterAndPassesACleanOne() throws Exception {
		System.setProperty("security.xss.check", "true");
		// /test/security/rich is in nowebcheckurl.properties, so only the XSS check looks at "<".
		assertRefused(get("/test/security/rich?q=" + enc("<script>alert(1)</script>")));
		assertRefused(get("/test/security/rich?q=" + enc("javascript:go()")));
		Response clean = get("/test/security/rich?q=hello");
		assertEquals(200, clean.status);
		assertEquals("q=hello", clean.body);
		System.clearProperty("security.xss.check");
		assertEquals("q=<b>x</b>", get("/test/security/rich?q=" + enc("<b>x</b>")).body);
	}

	@Test
	public void directoryTraversalIsRefused() throws Exception {
		assertRefused(get("/test/security/echo?f=" + enc("../../etc/passwd")));
		assertRefused(get("/test/security/x.do?f=" + enc("../../etc/passwd")));
		assertRefused(get("/app/WEB-INF/lib"));
		assertRefused(get("/webres/folder"));
		assertEquals("f=a/b", get("/test/security/echo?f=a/b").body);
	}

	@Test
	public void sourceCodeExposureIsRefused() throws Exception {
		assertRefused(get("/app/WEB-INF/classes/App.java"));
		assertRefused(get("/test/security/App.java(1)"));
		assertRefused(get("/test/security/App.java*"));
		assertRefused(get("/test/security/a%2528b.java"));
		// An .xml file counts as a static resource and passes unless static resources are checked too.
		assertEquals(404, get("/app/WEB-INF/web.xml").status);
		System.setProperty("security.staticresource.check", "true");
		try {
			assertRefused(get("/app/WEB-INF/web.xml"));
		} finally {
			System.clearProperty("security.staticresource.check");
		}
	}

	@Test
	public void aReplayedRequestIsRefusedAfterTheFirstIsAccepted() throws Exception {
		String cm = cm();
		Response first = EcpTestApp.get("/test/security/echo?a=1", client(cm));
		assertEquals(200, first.status);
		assertEquals("a=1", first.body);
		assertRefused(EcpTestApp.get("/test/security/echo?a=1", client(cm)));
		// No CM at all, or one too old, is refused too.
		assertRefused(EcpTestApp.get("/test/security/echo?a=1", client(null)));
		// A one-letter extension is no static file ("m" is part of "html"): it is checked too.
		assertRefused(EcpTestApp.get("/test/security/echo.m?a=1", client(null)));
		String old = DataReplaceUtil.encryData("77," + (System.currentTimeMillis() - 3 * 3600 * 1000L), SecurityCheckUtil.getKeyFromToken(token));
		assertRefused(EcpTestApp.get("/test/security/echo?a=1", client(old)));
		// The CM may come as a parameter.
		assertEquals(200, EcpTestApp.get("/test/security/echo?CM=" + enc(cm()), client(null)).status);
	}

	@Test
	public void aCrossSitePostIsRefused() throws Exception {
		assertRefused(EcpTestApp.post("/test/security/echo", "application/x-www-form-urlencoded", "a=1",
				client(cm(), "Referer", "http://evil.example/page.html")));
		Response same = EcpTestApp.post("/test/security/echo", "application/x-www-form-urlencoded", "a=1",
				client(cm(), "Referer", EcpTestApp.url("/index.html")));
		assertEquals(200, same.status);
		assertEquals("a=1", same.body);
	}

	@Test
	public void loginSessionCheckWantsATokenUnlessThePathIsWhitelisted() throws Exception {
		assertEquals("true", get("/test/security/login/check").body);
		// Without a token: the client's first call, with the replay check exempted (monolith).
		assertEquals("false", EcpTestApp.get("/test/security/login/check", "monolith", "true").body);
		assertEquals("true", EcpTestApp.get("/test/security/login/open", "monolith", "true").body);
	}

	@Test
	public void scriptOrSqlInjectionInAParameterIsRefused() throws Exception {
		assertRefused(get("/test/security/echo?q=" + enc("<img src=x>")));
		assertRefused(get("/test/security/echo?q=" + enc("1' or 1=1 --")));
		assertRefused(get("/test/security/echo?q=" + enc("1 /* c */")));
		assertRefused(get("/test/security/echo?q=a%0d%0aSet-Cookie:x"));
		assertRefused(EcpTestApp.post("/test/security/echo", "application/x-www-form-urlencoded", "q=" + enc("<script>"), client(cm())));
		assertEquals("q=1 or 2", get("/test/security/echo?q=" + enc("1 or 2")).body);
	}

	@Test
	public void encodedParametersAreDecodedForTheController() throws Exception {
		String query = "a=1&b=two";
		String d = Base64.getEncoder().encodeToString((query + "&_h=" + CommUtil.hashCode(query)).getBytes(StandardCharsets.UTF_8));
		// the plain a=9 of the same name yields to the encoded a=1
		Response r = get("/test/security/echo?a=9&_d=" + enc(d));
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.endsWith("&a=1&b=two"));
	}

	@Test
	public void anEncryptedBodyIsDecryptedForTheController() throws Exception {
		String url = "/test/security/body";
		String plain = "{\"name\":\"secret\"}";
		String data = DataReplaceUtil.encryData(plain, SecurityCheckUtil.getKeyFromToken(token));
		String signed = url + token + "data=" + data;
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		String digest = SecurityCheckUtil.hexEncode(md5.digest(signed.getBytes(StandardCharsets.UTF_8)));
		String az = "abcd" + SecurityCheckUtil.invertString(digest) + "wxyz";
		String body = "{\"data\":\"" + enc(data) + "\"}";
		Response r = EcpTestApp.post(url, "application/json", body, client(cm(), "az", az, "method", url));
		assertEquals(200, r.status);
		assertEquals("got:" + plain, r.body);
		// A wrong signature is refused before the controller.
		String badAz = "abcd" + SecurityCheckUtil.invertString(digest.replace(digest.charAt(0), digest.charAt(0) == 'a' ? 'b' : 'a')) + "wxyz";
		Response bad = EcpTestApp.post(url, "application/json", body, client(cm(), "az", badAz, "method", url));
		assertTrue(bad.status >= 400);
		// Without az the body comes through as sent.
		assertEquals("got:" + plain, EcpTestApp.post(url, "application/json", plain, client(cm())).body);
	}

	@Test
	public void theFilterPassesEverythingWithSecurityCheckOffAndAnswersTheConfig() throws Exception {
		assertEquals("true", get("/security/config/get").body);
		assertRefused(EcpTestApp.get("/security/config/get", client(null)));
		System.setProperty("security.check", "false");
		assertEquals("false", EcpTestApp.get("/security/config/get").body);
	}
}

package com.syrotro.ecp.test.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syrotro.ecp.app.common.impl.util.JavaWebTokenUtil;
import com.syrotro.ecp.core.framework.internal.context.LoginContext;
import com.syrotro.ecp.mapp.common.service.util.LoginContextUtil;
import com.syrotro.ecp.service.date.EcpDate;
import com.syrotro.ecp.stubs.umc.UserCentreStandIn;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;
import com.syrotro.necp.mapp.umc.component.login.context.ILoginStandContext;

/**
 * LoginFilter in the running program (not logged in, V4 JSON, logged in, /checkLoginFilter, JWT;
 * against the 4A stand-in: ?ticket= login, the umc.resource.security.filter token check, the umc.resource.check
 * page check, the umc_ac app signature).
 */
public class LoginFilterTest {

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
		LoginTestSupport.filterOn();
	}

	@AfterClass
	public static void stop() {
		LoginTestSupport.filterOff();
	}

	private static String loggedIn() {
		return loggedIn(UUID.randomUUID().toString());
	}

	/**
	 * Stores a context with fixed user fields under the given token, so any header carrying that
	 * token counts as logged in until the context is removed.
	 */
	private static String loggedIn(String token) {
		LoginContext lc = new LoginContext();
		lc.setTokenId(token);
		lc.setUserId("G1");
		lc.setUserName("u1");
		lc.setTenantId("-1");
		lc.setLoginDate(new EcpDate());
		LoginContextUtil.pushLoginContext(token, lc);
		return token;
	}

	@Test
	public void notLoggedInIsSentToTheLoginPage() throws Exception {
		// pages too are checked (else .html passes as a static file)
		System.setProperty("security.menu.check", "true");
		try {
			Response r = EcpTestApp.get("/login-test/x/a.html?p=1");
			// 201 with a Location to the portal login page, where toaddr keeps the original path
			// and query.
			assertEquals(201, r.status);
			// the portal page of META-INF/ecp-loginportal (test resources), set at start by LoginConfigListener
			assertEquals("/portal/login.html?toaddr=/login-test/x/a.html?p=1", r.header("Location"));

			// The V4 header switches the not-logged-in answer from a redirect to a JSON body that
			// names the path without its query.
			Response json = EcpTestApp.get("/login-test/x/a.html", "V4", "1");
			assertEquals(201, json.status);
			assertEquals("{\"notLogin\":1, \"url\":\"/login-test/x/a.html\", \"msg\": \"not login\"}", json.body);
		} finally {
			System.clearProperty("security.menu.check");
		}
		// a service request gets the quick-login answer
		Response service = EcpTestApp.get("/login-test/x/a.do");
		assertEquals(201, service.status);
		// A .do request gets the quick-login body starting with "{timeout:1" instead of the page
		// answer.
		assertTrue(service.body, service.body.startsWith("{timeout:1"));

		Response check = EcpTestApp.get("/checkLoginFilter");
		assertEquals("false", check.body.trim());
	}

	@Test
	public void loggedInPasses() throws Exception {
		String token = loggedIn();
		// The token is sent in the ecpDataContext.tokenId header, which the filter uses to look up
		// the cached context.
		Response check = EcpTestApp.get("/checkLoginFilter", "ecpDataContext.tokenId", token);
		assertEquals("true", check.body.trim());
		Response page = EcpTestApp.get("/login-test/x/a.do", "ecpDataContext.tokenId", token);
		assertNotEquals(201, page.status);
		// once removed, the token no longer opens pages
		LoginContextUtil.removeLoginContext(token);
		assertEquals("false", EcpTestApp.get("/checkLoginFilter", "ecpDataContext.tokenId", token).body.trim());
	}

	@Test
	public void whiteListedAndStaticPathsPass() throws Exception {
		// A .css path passes as a static file while security.menu.check is off.
		assertNotEquals(201, EcpTestApp.get("/login-test/x/style.css").status);
		// META-INF/ecp-login/nofiler.url.properties of the tests lists /login-test/open/
		assertNotEquals(201, EcpTestApp.get("/login-test/open/a.do").status);
	}

	@Test
	public void jwtIsAcceptedUntilItExpires() throws Exception {
		// JWT login is on only while this property is set; the header used is necp_jwtt.
		System.setProperty("UMC_LOGIN_USE_JWT", "true");
		try {
			// Validity 600 versus 1: the second token expires during the 2.1-second sleep, so it
			// is rejected while the first is still accepted.
			String jwt = JavaWebTokenUtil.createJWTtoken("J1", new HashMap<String, Object>(), 600);
			assertTrue(JavaWebTokenUtil.validateJWT(jwt).getErrCode(), JavaWebTokenUtil.validateJWT(jwt).isSuccess());
			assertNotEquals(201, EcpTestApp.get("/login-test/x/a.do", "necp_jwtt", jwt).status);
			String expired = JavaWebTokenUtil.createJWTtoken("J2", new HashMap<String, Object>(), 1);
			Thread.sleep(2100);
			assertEquals(201, EcpTestApp.get("/login-test/x/a.do", "necp_jwtt", expired).status);
			assertTrue(JavaWebTokenUtil.validateJWT(jwt).isSuccess());
			assertFalse(JavaWebTokenUtil.validateJWT(expired).isSuccess());
			// an expiry date already past gives a token that is expired at once, not one without expiry
			String past = JavaWebTokenUtil.createJWTtoken("J3", "UMC", "s", new HashMap<String, Object>(), new Date(System.currentTimeMillis() - 60000));
			assertEquals(JavaWebTokenUtil.JWT_ERRCODE_EXPIRE, JavaWebTokenUtil.validateJWT(past).getErrCode());
		} finally {
			System.clearProperty("UMC_LOGIN_USE_JWT");
		}
	}

	/** A token the 4A stand-in issued to a user of its own. */
	private static String userCentreToken(String user) throws Exception {
		LoginTestSupport.userCentre().addUser(user, "pw", "-1");
		Map<?, ?> data = (Map<?, ?>) EcpTestApp.start().getBean(ILoginStandContext.class).login(user, "pw", "-1").getData();
		return (String) data.get("tokenId");
	}

	@Test
	public void ticketLoginAsksTheUserCentre() throws Exception {
		String ticket = userCentreToken("ticket1");
		System.setProperty("THIRD_TOKEN_VALIDATE_GID", "szhn");
		System.setProperty("USERCENTER_MAPP_APPSERVER", "127.0.0.1:" + LoginTestSupport.userCentre().port());
		try {
			Response ok = EcpTestApp.get("/login-test/x/a.do?ticket=" + ticket);
			assertFalse(ok.body, ok.body.contains("notLogin"));
			Response bad = EcpTestApp.get("/login-test/x/a.do?ticket=no-such-ticket");
			// An unknown ticket gets the notLogin JSON with the filter's invalid-ticket message
			// and no login.
			assertEquals("{\"notLogin\":1, \"url\":\"/login-test/x/a.do\", \"msg\": \"票据无效\"}", bad.body);
		} finally {
			System.clearProperty("THIRD_TOKEN_VALIDATE_GID");
			System.clearProperty("USERCENTER_MAPP_APPSERVER");
		}
	}

	@Test
	public void resourceFilterChecksTheTokenWithTheUserCentre() throws Exception {
		String held = loggedIn(userCentreToken("res1"));
		String unknown = loggedIn();
		System.setProperty("umc.resource.security.filter", "true");
		try {
			assertEquals("true", EcpTestApp.get("/checkLoginFilter", "ecpDataContext.tokenId", held).body.trim());
			assertEquals("false", EcpTestApp.get("/checkLoginFilter", "ecpDataContext.tokenId", unknown).body.trim());
		} finally {
			System.clearProperty("umc.resource.security.filter");
			LoginContextUtil.removeLoginContext(held);
		}
	}

	@Test
	public void resourceCheckAsksTheUserCentreAboutEachPage() throws Exception {
		// the page with its query, as the filter sends it; '%' and '&' reach the 4A centre encoded once
		LoginTestSupport.userCentre().denyPage("/test/boot/value.html?q=50% a&b");
		String token = loggedIn();
		System.setProperty("security.menu.check", "true");
		System.setProperty("umc.resource.check", "true");
		try {
			Response denied = EcpTestApp.get("/test/boot/value.html?q=50%25+a%26b", "ecpDataContext.tokenId", token);
			assertEquals("禁止访问。", denied.body);
			assertEquals("page denied", denied.header("error_msg"));
			Response allowed = EcpTestApp.get("/test/boot/value.html?q=1", "ecpDataContext.tokenId", token);
			assertEquals(200, allowed.status);
			assertEquals("x", allowed.body);
			// the front end's own check of a page
			Response front = EcpTestApp.get("/checkResourceFilter?pageUrl=%2Ftest%2Fboot%2Fvalue.html%3Fq%3D50%25%20a%26b",
					"ecpDataContext.tokenId", token);
			assertEquals(200, front.status);
			assertEquals("page denied", front.body);
			Response frontAllowed = EcpTestApp.get("/checkResourceFilter?pageUrl=%2Fother.html", "ecpDataContext.tokenId", token);
			assertEquals(200, frontAllowed.status);
			assertEquals("", frontAllowed.body);
		} finally {
			System.clearProperty("umc.resource.check");
			System.clearProperty("security.menu.check");
			LoginContextUtil.removeLoginContext(token);
		}
	}

	@Test
	public void appSignatureIsCheckedWithTheAppsCipher() throws Exception {
		UserCentreStandIn centre = LoginTestSupport.userCentre();
		centre.addApp("app1", "cipher1");
		String tm = String.valueOf(System.currentTimeMillis());
		// The signature is the MD5 hex of app id, cipher, timestamp and request path, for example
		// md5Hex("app1cipher1" + tm + "/login-test/x/a.do"). Because the path is part of the hash,
		// the same signature sent to b.do fails with checkFail.
		String ac = DigestUtils.md5Hex("app1cipher1" + tm + "/login-test/x/a.do");
		assertNotEquals(201, EcpTestApp.get("/login-test/x/a.do", "umc_ac", ac, "umc_app", "app1", "umc_tm", tm).status);
		Response wrong = EcpTestApp.get("/login-test/x/b.do", "umc_ac", ac, "umc_app", "app1", "umc_tm", tm);
		assertEquals(201, wrong.status);
		assertEquals("checkFail", wrong.header("error_msg"));
	}
}

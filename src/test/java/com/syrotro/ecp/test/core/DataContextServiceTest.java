/*
 * Each test gets a fresh random token and stores data contexts under it through the data-context
 * service, then reads them back by token or through the thread's current context. The @After step
 * removes the token's stored context and clears the thread's current context, token and log
 * context, so no state reaches the next test. Tests built on save then rely on the contexts
 * surviving the cache round trip.
 */
package com.syrotro.ecp.test.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContextService;
import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.internal.context.LoginContext;
import com.syrotro.ecp.core.framework.service.IEcpServiceCallback;
import com.syrotro.ecp.core.framework.tool.DataContextUtil;
import com.syrotro.ecp.core.framework.tool.EcpServiceCallUtil;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.json.impl.JSONService;
import com.syrotro.ecp.service.log.LogContextHolder;
import com.syrotro.ecp.service.tool.RedisUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.UuidUtil;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data-context service (DataContextUtil / EcpDataContextService) over the running
 * program's cache service (EcpService.getCacheService).
 */
public class DataContextServiceTest {

	private final IEcpDataContextService service = DataContextUtil.getEcpDataContextService();
	/**
	 * JUnit creates a new instance for each test method, so every test works under its own token.
	 */
	private final String token = UuidUtil.newUUID();

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@After
	public void clear() {
		// Removes the stored context first, then the thread-bound state that later tests would
		// otherwise inherit.
		service.clearDataContext(token);
		DataContextUtil.clearCurrentDataContext();
		TokenHolder.INSTANCE.clearToken();
		LogContextHolder.INSTANCE.clearLogContext();
	}

	/**
	 * Builds a login whose locale string "en_us" must come back as Locale en_US, as checked below.
	 */
	private LoginContext login() {
		LoginContext login = new LoginContext();
		login.setTokenId(token);
		login.setUserId("u1");
		login.setUserName("user one");
		login.setLoginOrgId("org1");
		login.setLocaleStr("en_us");
		return login;
	}

	@Test
	public void loginSavedUnderATokenIsFoundWithItsUserAndLocale() {
		// With null as the second argument, the business context is still filled from the login:
		// user u1 and org org1.
		service.saveDataContext(token, DataContextUtil.createDataContext(login(), null));
		IEcpDataContext found = service.findDataContext(token);
		assertEquals("u1", found.getLoginContext().getUserId());
		assertEquals("u1", found.getBusinessContext().getUserId());
		assertEquals("org1", found.getBusinessContext().getOrgId());
		assertEquals(new Locale("en", "US"), found.getLoginContext().getLocale());
		// it sits in the program's cache of that name (Redis-backed when the Redis service is on)
		ICache<String, ILoginContext> cache = EcpService.getCacheService(StringUtil.genCacheName("datacontext", "cache"));
		assertEquals("u1", cache.get(token).getUserId());
		// The cache class name contains "redis" exactly when the Redis service is enabled.
		assertEquals(cache.getClass().getName(), RedisUtil.getRedisService().isEnabled(),
				cache.getClass().getName().toLowerCase().contains("redis"));
	}

	@Test
	public void emptyTokenGivesAnEmptyContext() {
		// An empty or null token still yields a non-null context with no login, unlike an unknown
		// non-empty token, which yields null.
		IEcpDataContext empty = service.findDataContext("");
		assertNotNull(empty);
		assertNull(empty.getLoginContext());
		assertNotNull(service.findDataContext(null));
	}

	@Test
	public void serviceCallRunsWithTheGivenContextAsTheCurrentOne() {
		IEcpDataContext given = DataContextUtil.createDataContext(login(), null);
		// Inside execute, the given context is the current one; afterwards the current context is
		// null again, as the next assertion checks.
		assertSame(given, EcpServiceCallUtil.execute(given, new IEcpServiceCallback() {
			@Override
			public Object execute(IEcpDataContext context) {
				return service.getCurrentDataContext();
			}
		}));
		assertNull(service.getCurrentDataContext());
	}

	// ---- rules the tests above rest on

	@Test
	public void unknownTokenWithoutALoginGivesNullAndClearedTokenIsGone() {
		assertNull(service.findDataContext(token));
		service.saveDataContext(token, DataContextUtil.createDataContext(login(), null));
		service.clearDataContext(token);
		assertNull(service.findDataContext(token));
	}

	@Test
	public void currentContextFollowsTheThreadTokenAndFeedsTheLogContext() {
		service.saveDataContext(token, DataContextUtil.createDataContext(login(), null));
		// Once the thread holds the token, the current login context is resolved from the context
		// stored under it.
		TokenHolder.INSTANCE.setToken(token);
		assertEquals("u1", DataContextUtil.getCurrentLoginContext().getUserId());
		assertEquals("u1", DataContextUtil.getDataContext().getLoginContext().getUserId());

		// Setting a login as the current context also fills the log context with the user name and
		// org1.
		DataContextUtil.setCurrentDataContext(login());
		assertEquals("user one", LogContextHolder.INSTANCE.getUserName());
		assertEquals("org1", LogContextHolder.INSTANCE.getLoginOrgName());
		IEcpDataContext current = DataContextUtil.getCurrentServiceDataContext();
		assertEquals("u1", current.getBusinessContext().getUserId());
		DataContextUtil.clearCurrentDataContext();
		assertNull(DataContextUtil.getCurrentServiceDataContext());
	}

	@Test
	public void jsonDataContextTakesTheBusinessPartIntoTheCurrentContext() {
		DataContextUtil.setCurrentDataContext(login());
		IEcpDataContext current = DataContextUtil.getCurrentServiceDataContext();
		// Reading a data context from JSON returns the current context object itself, with the
		// business part from the JSON merged in and the login part kept.
		IEcpDataContext read = new JSONService().fromJsonString(
				"{\"businessContext\":{\"scenceId\":\"s9\",\"userId\":\"u1\"}}", IEcpDataContext.class);
		assertSame(current, read);
		assertEquals("s9", read.getBusinessContext().getScenceId());
		assertEquals("u1", read.getLoginContext().getUserId());
	}

	@Test
	public void createdLoginContextHasTheFixedTokenAndTheAppIdAndSurvivesTheCache() {
		ILoginContext created = DataContextUtil.createLoginContextWithLocale("u2", "two", "o2", "org two",
				Locale.US);
		assertEquals("00000000000000000000000000000000", created.getTokenId());
		assertEquals(EcpService.getConfigService().getApplicationConfig().getAppId(), created.getOwnerAppId());
		assertEquals(Locale.US, created.getLocale());
		// with its login date it goes through the cache and back
		service.saveDataContext(token, DataContextUtil.createDataContext(created, null));
		ILoginContext found = service.findDataContext(token)
				.getLoginContext();
		// The login date and locale must survive saving to the cache and reading back.
		assertEquals(created.getLoginDate(), found.getLoginDate());
		assertEquals(Locale.US, found.getLocale());
	}
}

package com.syrotro.ecp.test.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

import com.syrotro.ecp.core.framework.internal.context.LoginContext;
import com.syrotro.ecp.mapp.login.scheduler.ClearLoginContextTask;
import com.syrotro.ecp.mapp.login.util.LoginContextUtil;
import com.syrotro.ecp.stubs.umc.UserCentreStandIn;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.necp.mapp.umc.component.login.context.ILoginStandContext;

/** The scheduled ClearLoginContextTask drops the contexts the 4A user centre reports expired. */
public class ClearLoginContextTaskTest {

	/**
	 * Logs the user in with password "pw", reads tokenId from the login result's data map and
	 * caches a context under that token and user name; returns the token.
	 */
	private static String loginAndStore(UserCentreStandIn centre, String user) {
		Map<?, ?> data = (Map<?, ?>) EcpTestApp.start().getBean(ILoginStandContext.class).login(user, "pw", "-1").getData();
		LoginContext lc = new LoginContext();
		lc.setTokenId((String) data.get("tokenId"));
		lc.setUserName(user);
		LoginContextUtil.pushLoginContext(lc.getTokenId(), lc);
		LoginContextUtil.pushLoginUserContext(user, lc);
		return lc.getTokenId();
	}

	@Test
	public void removesTheExpiredContextsTheUserCentreReports() throws Exception {
		UserCentreStandIn centre = LoginTestSupport.userCentre();
		centre.addUser("clear1", "pw", "-1");
		centre.addUser("clear2", "pw", "-1");
		String expired = loginAndStore(centre, "clear1");
		String live = loginAndStore(centre, "clear2");
		centre.expire(expired);

		// the bean the program schedules (ecp.login.xml)
		EcpTestApp.start().getBean("clearLoginContextTask", ClearLoginContextTask.class).excute(null);

		assertNull(LoginContextUtil.getLoginContextByTokenFromCahce(expired));
		assertNotNull(LoginContextUtil.getLoginContextByTokenFromCahce(live));
		assertEquals(live, LoginContextUtil.getLoginContextByTokenFromCahce(live).getTokenId());
		// Removes the live context so it does not stay in the cache for later tests.
		LoginContextUtil.removeLoginContext(live);
	}
}

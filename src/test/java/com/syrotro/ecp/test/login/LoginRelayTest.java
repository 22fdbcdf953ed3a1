/*
 * Adds users to the user centre service from LoginTestSupport. It then logs in through the
 * ILoginStandContext and IThirdLoginStandContext beans, checking result codes and the returned
 * context maps.
 */
package com.syrotro.ecp.test.login;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.syrotro.ecp.mapp.common.domain.rep.RespResult.RespResult;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.necp.mapp.umc.component.login.context.ILoginStandContext;
import com.syrotro.necp.mapp.umc.component.login.context.IThirdLoginStandContext;

/** LoginStandContext and ThirdLoginStandContext relay to the 4A user centre (stand-in) through MappService. */
public class LoginRelayTest {

	@BeforeClass
	public static void start() throws Exception {
		// userCentre() starts and registers the service on first use, so relay1 exists before
		// either test runs.
		LoginTestSupport.userCentre().addUser("relay1", "pw1", "T1");
	}

	@Test
	public void relayLoginReturnsTheUserCentresContext() {
		ILoginStandContext stand = EcpTestApp.start().getBean(ILoginStandContext.class);
		// Code 0 means success, and the data is a map holding userName, tenantId and tokenId.
		// getContext with that token returns an equal map, and loginForContext with a wrong
		// password gives code 1.
		RespResult ok = stand.login("relay1", "pw1", "T1");
		assertEquals(0, ok.getCode());
		Map<?, ?> context = (Map<?, ?>) ok.getData();
		assertEquals("relay1", context.get("userName"));
		assertEquals("T1", context.get("tenantId"));
		RespResult again = stand.getContext((String) context.get("tokenId"));
		assertEquals(context, again.getData());
		assertEquals(1, stand.loginForContext("relay1", "wrong", "T1").getCode());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", "relay1");
		params.put("userPwd", "pw1");
		// The third-party entry takes only name and password, yet the tenantId T1 given to addUser
		// comes back.
		RespResult third = EcpTestApp.start().getBean(IThirdLoginStandContext.class).login(params);
		assertEquals(0, third.getCode());
		assertEquals("T1", ((Map<?, ?>) third.getData()).get("tenantId"));
	}

	/** The password's reserved characters reach the user centre as typed (encoded once). */
	@Test
	public void passwordWithReservedCharacters() throws Exception {
		// '#', space, '+' and '%' all have meaning in URLs, so both calls only succeed if the
		// password arrives unchanged.
		LoginTestSupport.userCentre().addUser("relay2", "Hash#p w+%2", "T1");
		ILoginStandContext stand = EcpTestApp.start().getBean(ILoginStandContext.class);
		assertEquals(0, stand.login("relay2", "Hash#p w+%2", "T1").getCode());
		assertEquals(0, stand.loginForContext("relay2", "Hash#p w+%2", "T1").getCode());
	}
}

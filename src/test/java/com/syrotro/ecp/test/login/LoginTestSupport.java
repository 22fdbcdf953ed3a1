package com.syrotro.ecp.test.login;

import java.io.IOException;
import java.util.Collections;

import com.syrotro.ecp.stubs.umc.UserCentreStandIn;
import com.syrotro.ecp.test.EcpTestApp;

/**
 * Switches LoginFilter on for the login tests only (ecp-test.properties has LOGIN_DOFILTER=false, so the
 * other areas' tests are not sent to the login page).
 */
final class LoginTestSupport {

	private static UserCentreStandIn userCentre;

	private LoginTestSupport() {
	}

	static void filterOn() {
		System.setProperty("LOGIN_DOFILTER", "true");
		System.setProperty("spring.security.login.url", "/default/login.html");
	}

	static void filterOff() {
		System.setProperty("LOGIN_DOFILTER", "false");
	}

	/** The 4A user-centre stand-in, started once and listed in the registry stand-in as /necp/mapp/4a. */
	static synchronized UserCentreStandIn userCentre() throws IOException {
		if (userCentre == null) {
			EcpTestApp.start();
			userCentre = new UserCentreStandIn(0);
			userCentre.start();
			int port = userCentre.port();
			EcpTestApp.registry().register("eureka", "necp.mapp.4a", "127.0.0.1", port,
					Collections.singletonMap("app", "necp.mapp.4a-.-127.0.0.1-" + port));
		}
		return userCentre;
	}
}

package com.syrotro.ecp.test.login;

/**
 * Switches LoginFilter on for the login tests only (ecp-test.properties has LOGIN_DOFILTER=false, so the
 * other areas' tests are not sent to the login page).
 */
final class LoginTestSupport {

	private LoginTestSupport() {
	}

	static void filterOn() {
		System.setProperty("LOGIN_DOFILTER", "true");
		System.setProperty("spring.security.login.url", "/default/login.html");
	}

	static void filterOff() {
		System.setProperty("LOGIN_DOFILTER", "false");
	}
}

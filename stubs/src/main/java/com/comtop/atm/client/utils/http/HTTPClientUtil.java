package com.comtop.atm.client.utils.http;

/**
 * Stand-in for the Comtop ATM SDK's HTTP helper (com.comtop.atm.client.utils.http.HTTPClientUtil): keeps the user
 * token that the SDK would send with its next request.
 */
public final class HTTPClientUtil {

	private static final ThreadLocal<String> TOKEN = new ThreadLocal<String>();

	private HTTPClientUtil() {
	}

	public static void setToken(String token) {
		TOKEN.set(token);
	}
}

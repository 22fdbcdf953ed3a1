package com.syrotro.ecp.framework.cons;

/**
 * The server's own settings (port, context path, name) and the service-gateway switches, read
 * through ServerProps.
 */
public final class MappConst {

	/** Connect timeout of the service calls, in ms (mapp.http.connectTimeout). */
	public static final int HTTP_CONNECT_TIMEOUT = Integer.getInteger("mapp.http.connectTimeout", 10000);

	/** Read timeout of the service calls, in ms (mapp.http.readTimeout). */
	public static final int HTTP_READ_TIMEOUT = Integer.getInteger("mapp.http.readTimeout", 60000);

	private MappConst() {
	}

	public static int getServerPort() {
		return Integer.parseInt(ServerProps.getProperty("server.port", "8080").trim());
	}

	public static int getHttpsPort() {
		return Integer.parseInt(ServerProps.getProperty("server.httpsPort", "0").trim());
	}

	public static String getServerContextPath() {
		return ServerProps.getProperty("server.contextpath", "/");
	}

	public static String getServerName() {
		return ServerProps.getProperty("server.name", "ecp");
	}

	/** This server is a gateway (mapp.gw=true). */
	public static boolean isGW() {
		return isTrue("mapp.gw");
	}

	/** Responses are wrapped in CommonResult (response.advice=true). */
	public static boolean isResponseAdvice() {
		return isTrue("response.advice");
	}

	/** Tenant org codes are allocated through the registry (mapp.orgcode.enabled=true). */
	public static boolean orgCodeEnabled() {
		return isTrue("mapp.orgcode.enabled");
	}

	/** The scheduled org-code refresh runs (mapp.orgcode.refresh.enabled=true). */
	public static boolean orgCodeRefreshEnabled() {
		return isTrue("mapp.orgcode.refresh.enabled");
	}

	/** Development mode (necp.debug.mode=true). */
	public static boolean isDevelopMode() {
		return isTrue("necp.debug.mode");
	}

	/** Services register under their vipaddress rather than spring.application.name (mapp.vipaddress.reg=true). */
	public static boolean isVipaddressReg() {
		return isTrue("mapp.vipaddress.reg");
	}

	private static boolean isTrue(String key) {
		return "true".equalsIgnoreCase(ServerProps.getProperty(key, "false").trim());
	}
}

/*
 * Works out the application server once, in initAppServer, and keeps the result in a volatile
 * static field that getAppServer returns. Until initAppServer has run, getAppServer returns null,
 * and each later call replaces the stored result.
 */
package com.syrotro.ecp.framework.util;

import javax.servlet.ServletContext;

/**
 * Which application server the program runs in, read from the servlet context's server info.
 */
public final class AppServerUtil {

	public enum ServerType {
		Tomcat, Inforsuite, WebLogic, Other
	}

	public static class AppServer {
		private final ServerType serverType;
		private final String serverInfo;

		public AppServer(ServerType serverType, String serverInfo) {
			this.serverType = serverType;
			this.serverInfo = serverInfo;
		}

		public ServerType getServerType() {
			return serverType;
		}

		public String getServerInfo() {
			return serverInfo;
		}
	}

	private static volatile AppServer appServer;

	private AppServerUtil() {
	}

	public static void initAppServer(ServletContext servletContext) {
		String info = servletContext.getServerInfo();
		String cls = servletContext.getClass().getName();
		ServerType type = ServerType.Other;
		// The context's class name is tested before the info text, and Tomcat is tested first. So
		// a context class under org.apache.catalina gives Tomcat even when the info names another
		// server. Info may be null, and both text tests ignore case.
		if (cls.startsWith("org.apache.catalina") || (info != null && info.toLowerCase().contains("tomcat"))) {
			type = ServerType.Tomcat;
		}
		else if (cls.startsWith("weblogic")) {
			type = ServerType.WebLogic;
		}
		else if (info != null && info.toLowerCase().contains("inforsuite")) {
			type = ServerType.Inforsuite;
		}
		appServer = new AppServer(type, info);
	}

	/** The server found by initAppServer, or null before it ran. */
	public static AppServer getAppServer() {
		return appServer;
	}
}

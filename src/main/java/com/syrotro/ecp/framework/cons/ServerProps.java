package com.syrotro.ecp.framework.cons;

import javax.servlet.ServletContext;

/**
 * The program's settings. They live in the system properties, where CommonServletContextListener
 * copies application.properties at start, so a -D value and a set value are read alike.
 */
public final class ServerProps {

	private static volatile ServletContext servletContext;

	private ServerProps() {
	}

	public static String getProperty(String key) {
		return System.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	public static void setProperty(String key, String value) {
		System.setProperty(key, value);
	}

	public static ServletContext getServletContext() {
		return servletContext;
	}

	public static void setServletContext(ServletContext context) {
		servletContext = context;
	}
}

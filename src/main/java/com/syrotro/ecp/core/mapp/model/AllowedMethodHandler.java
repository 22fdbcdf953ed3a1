package com.syrotro.ecp.core.mapp.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The HTTP methods the proxy forwards, set once from a comma list (ProxyFilter.init).
 */
public class AllowedMethodHandler {

	private static Set<String> allowedMethods = new LinkedHashSet<String>();

	private AllowedMethodHandler() {
	}

	/** Sets the forwarded methods from a comma list such as "OPTIONS,GET,HEAD,POST". */
	public static synchronized void setAllowedMethods(String methods) {
		Set<String> set = new LinkedHashSet<String>();
		for (String method : methods.split(",")) {
			if (method.trim().length() > 0) {
				set.add(method.trim().toUpperCase());
			}
		}
		allowedMethods = set;
	}

	public static boolean methodAllowed(String method) {
		return method != null && allowedMethods.contains(method.toUpperCase());
	}

	/** The forwarded methods as an Allow header value. */
	public static String getAllowHeader() {
		return join(allowedMethods);
	}

	/**
	 * The methods of a target's Allow header that the proxy forwards too, as an Allow header value
	 * ("GET, POST, PATCH" with GET and POST allowed gives "GET,POST").
	 */
	public static String processAllowHeader(String allowHeader) {
		Set<String> set = new LinkedHashSet<String>();
		if (allowHeader != null) {
			for (String method : allowHeader.split(",")) {
				if (methodAllowed(method.trim())) {
					set.add(method.trim().toUpperCase());
				}
			}
		}
		return join(set);
	}

	private static String join(Set<String> methods) {
		StringBuilder sb = new StringBuilder();
		for (String method : methods) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(method);
		}
		return sb.toString();
	}
}

package com.syrotro.ecp.framework.filter;

import javax.servlet.http.HttpServletRequest;

/**
 * Rules of the server-side resource cache (RSC_SVRCACHE_ENABLED): static resources do not change
 * while the server runs, so a browser's conditional request for one can be answered 304.
 */
public final class ResourceRedirect {

	private static final String[] STATIC_EXTENSIONS = { ".js", ".css", ".png", ".gif", ".jpg", ".ico", ".woff", ".html", ".json" };

	private ResourceRedirect() {
	}

	/** The server-side resource cache is on (environment, system property or setting). */
	public static boolean isSvrResouceCacheMode(HttpServletRequest request) {
		String value = System.getProperty("RSC_SVRCACHE_ENABLED", System.getenv("RSC_SVRCACHE_ENABLED"));
		return "true".equalsIgnoreCase(value);
	}

	/** A repeated (conditional) request for a static resource the browser already holds. */
	public static boolean isConcurrentResource(HttpServletRequest request) {
		if (request.getHeader("If-Modified-Since") == null) {
			return false;
		}
		String uri = request.getRequestURI().toLowerCase();
		for (String ext : STATIC_EXTENSIONS) {
			if (uri.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/** The browser's copy (If-Modified-Since) is not older than the given time; an unreadable date is older. */
	public static boolean notModifiedSince(HttpServletRequest request, long time) {
		try {
			return request.getDateHeader("If-Modified-Since") >= time / 1000 * 1000;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}

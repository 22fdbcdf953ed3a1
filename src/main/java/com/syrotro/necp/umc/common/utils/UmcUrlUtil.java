package com.syrotro.necp.umc.common.utils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * URL helpers of the login filter: the request's address inside the application, its file type,
 * and the redirect that keeps the status the filter has set.
 */
public final class UmcUrlUtil {

	private UmcUrlUtil() {
	}

	/** The request URI without the context path, with "?" and the query string when there is one. */
	public static String buildRequestUrl(HttpServletRequest request) {
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		if (contextPath != null && contextPath.length() > 0 && uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		if (uri.length() == 0) {
			uri = "/";
		}
		String query = request.getQueryString();
		if (query != null && query.length() > 0) {
			uri = uri + "?" + query;
		}
		return uri;
	}

	/** The lower-case extension of the last path segment ("" when it has none). */
	public static String getFileType(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		int query = path.indexOf('?');
		if (query != -1) {
			path = path.substring(0, query);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot == -1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase();
	}

	/**
	 * Sends the client to the address. A response still at 200 gets a plain 302 redirect; when the
	 * caller has set another status (the login filter's 201), that status stays and the address goes
	 * in the Location header, with a page that moves the browser there.
	 */
	public static void sendRedirect(HttpServletRequest request, HttpServletResponse response, String url)
			throws IOException {
		if (response.getStatus() == HttpServletResponse.SC_OK) {
			response.sendRedirect(url);
			return;
		}
		response.setHeader("Location", url);
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter writer = response.getWriter();
		writer.write("<html><head><script>window.location.href='" + url.replace("'", "%27")
				+ "';</script></head><body></body></html>");
		writer.close();
		response.flushBuffer();
	}
}

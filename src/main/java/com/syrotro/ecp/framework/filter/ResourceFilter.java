/*
 * Answers a conditional request for a static resource with 304 when the browser's copy is at least
 * as new as the server's start time. Every other request passes down the chain unchanged.
 */
package com.syrotro.ecp.framework.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server-side resource cache filter: answers a browser's repeated request for a static
 * resource with 304, and stamps static resources with the server's start time.
 */
public class ResourceFilter implements Filter {

	/**
	 * Taken when the class loads and used as the last-modified time of every static resource, so a
	 * restart makes browsers fetch them again.
	 */
	private static final long START_TIME = System.currentTimeMillis();

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// Both tests must hold. For a start at 12:00:00.750, the browser's date is compared with
		// 12:00:00.000, because HTTP dates have whole seconds.
		if (ResourceRedirect.isConcurrentResource(httpRequest) && ResourceRedirect.notModifiedSince(httpRequest, START_TIME)) {
			httpResponse.setDateHeader("Last-Modified", START_TIME);
			httpResponse.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			return;
		}
		// The request is not a conditional request for a static file, or the browser's copy
		// predates this start.
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}

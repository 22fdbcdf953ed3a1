package com.syrotro.ecp.test.security;

import com.syrotro.ecp.framework.token.TokenHolder;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.Order;

/**
 * Test-only stand-in for what 012 ProxyFilter (order 1, not in the build yet) does for the checks:
 * sets TokenHolder from the request before the SecurityFilter and clears it after, so that a
 * thread's earlier request leaves no token behind. Only on the security tests' paths.
 */
@WebFilter(urlPatterns = { "/test/security/*" }, filterName = "SecurityTestTokenFilter")
@Order(1)
public class SecurityTestTokenFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		TokenHolder.INSTANCE.setToken((HttpServletRequest) request);
		try {
			chain.doFilter(request, response);
		} finally {
			TokenHolder.INSTANCE.clearToken();
		}
	}

	@Override
	public void destroy() {
	}
}

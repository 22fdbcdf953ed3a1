package com.syrotro.ecp.test.login;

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

import com.syrotro.ecp.framework.token.TokenHolder;

/**
 * Test-only stand-in for what 012 ProxyFilter (order 1, not in the build yet) does before LoginFilter:
 * binds the request's token (header, parameter or cookie ecpDataContext.tokenId) to the thread and clears
 * it after. Only on the login tests' paths.
 */
@WebFilter(urlPatterns = { "/login-test/*", "/checkLoginFilter" }, filterName = "LoginTestTokenFilter")
@Order(1)
public class LoginTestTokenFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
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

package com.syrotro.ecp.framework.token;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import com.syrotro.ecp.core.boot.web.filter.DapResourceCacheFilter;

/**
 * The request thread's token, client IP, org code and tenant.
 */
public enum TokenHolder {
	INSTANCE;

	private final ThreadLocal<String> token = new ThreadLocal<String>();
	private final ThreadLocal<String> clientIP = new ThreadLocal<String>();
	private final ThreadLocal<String> orgCode = new ThreadLocal<String>();
	private final ThreadLocal<String> tenantId = new ThreadLocal<String>();

	public String getToken() {
		return token.get();
	}

	public void setToken(String value) {
		token.set(value);
	}

	/** The request's token, looked up as DapResourceCacheFilter does. */
	public void setToken(HttpServletRequest request) {
		token.set(DapResourceCacheFilter.getToken(request));
	}

	public void clearToken() {
		token.remove();
	}

	public String getClientIP() {
		return clientIP.get();
	}

	public void setClientIP(String value) {
		clientIP.set(value);
	}

	/** The caller's address: the client_ip header a service call passes on, else the proxy's, else the peer's. */
	public void setClientIP(HttpServletRequest request) {
		String ip = request.getHeader("client_ip");
		if (ip == null || ip.length() == 0) {
			ip = request.getHeader("x-forwarded-for");
			if (ip != null && ip.indexOf(',') > 0) {
				ip = ip.substring(0, ip.indexOf(',')).trim();
			}
		}
		if (ip == null || ip.length() == 0) {
			ip = request.getRemoteAddr();
		}
		clientIP.set(ip);
	}

	public void clearClientIP() {
		clientIP.remove();
	}

	public String getOrgCode() {
		return orgCode.get();
	}

	public void setOrgCOde(String value) {
		orgCode.set(value);
	}

	/** The org code of the request's "orgCode" cookie, which service calls pass on. */
	public void setOrgCOde(HttpServletRequest request) {
		String value = null;
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if ("orgCode".equals(cookie.getName())) {
					value = cookie.getValue();
				}
			}
		}
		orgCode.set(value);
	}

	public void cleanOrgCode() {
		orgCode.remove();
	}

	public String getTenantId() {
		return tenantId.get();
	}

	public void setTenantId(String value) {
		tenantId.set(value);
	}
}

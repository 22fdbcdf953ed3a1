/*
 * Keeps per-request tracing context on the calling thread: the token, client IP, chain log flag
 * and id, the source application, IP and port, the request URL, and a marker that MCLFilter has
 * run. One shared INSTANCE owns the ThreadLocal fields, so each thread reads only its own values.
 * The request-based setters fill these fields from headers, request parameters and cookies.
 * setMCLogFlag must run before setMCLogId for a new id to be generated. Those setters skip blank
 * values rather than clearing, so clearAll must run when a request ends, or a pooled thread
 * carries the previous request's values into the next.
 */
package com.syrotro.ecp.framework.log.memorychainlog.util;

import com.syrotro.ecp.framework.log.memorychainlog.MCLFactory;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class MCLogHolder.
 */
public final class MCLogHolder {

	/** The token. */
	private final ThreadLocal<String> TOKEN = new ThreadLocal<String>();

	/** The client ip. */
	private final ThreadLocal<String> CLIENT_IP = new ThreadLocal<String>();

	/** The memory chain log flag */
	private final ThreadLocal<String> MCL_LOG_FLAG = new ThreadLocal<String>();

	/** The memory chain log id */
	private final ThreadLocal<String> MCL_LOG_ID = new ThreadLocal<String>();

	/** The memory chain log source application */
	private final ThreadLocal<String> MCL_LOG_SOURCE_APPLICATION = new ThreadLocal<String>();

	/** The memory chain log source ip */
	private final ThreadLocal<String> MCL_LOG_SOURCE_IP = new ThreadLocal<String>();

	/** The memory chain log source port */
	private final ThreadLocal<String> MCL_LOG_SOURCE_PORT = new ThreadLocal<String>();

	/** The memory chain log request url */
	private final ThreadLocal<String> MCL_LOG_REQUEST_URL = new ThreadLocal<String>();
	/**
	 * Holds "true" from the time mclFilterExecute is called on this thread until it is cleared.
	 */
	private final ThreadLocal<String> MCL_LOG_FILTER_EXECUTE = new ThreadLocal<String>();

	/** The inst. */
	public static final MCLogHolder INSTANCE = new MCLogHolder();

	// 实例化
	private MCLogHolder() {
	}

	/**
	 * A blank token leaves any value this thread already holds unchanged. The same rule applies to
	 * the source application, IP, port, request URL and flag setters.
	 */
	public void setToken(HttpServletRequest httpRequest) {
		String token = MCLFactory.getToken(httpRequest);
		if (!StringUtils.isBlank(token)) {
			setToken(token);
		}
	}

	/**
	 * Sets the client ip.
	 * 
	 * @param request
	 *            the new client ip
	 */
	public void setClientIP(HttpServletRequest request) {
		try {
			// Each source is tried only while the value so far is null, empty or "unknown". The
			// order is: the client_ip header, the client_ip cookie, four proxy headers, the socket
			// address, then two more headers.
			String remoteIp = request.getHeader("client_ip");
			if (isUnknown(remoteIp)) {
				Cookie[] cookies = request.getCookies();
				if (cookies != null) {
					for (int i = 0; i < cookies.length; i++) {
						if ("client_ip".equalsIgnoreCase(cookies[i].getName())) {
							remoteIp = cookies[i].getValue();
							break;
						}
					}
				}
			}
			if (isUnknown(remoteIp)) {
				remoteIp = request.getHeader("Proxy-Client-IP");
			}
			if (isUnknown(remoteIp)) {
				remoteIp = request.getHeader("X-Real-IP");
			}
			if (isUnknown(remoteIp)) {
				remoteIp = request.getHeader("x-forwarded-for");
			}
			if (isUnknown(remoteIp)) {
				remoteIp = request.getHeader("WL-Proxy-Client-IP");
			}
			if (isUnknown(remoteIp)) {
				remoteIp = request.getRemoteAddr();
				// A socket address ending in ".0" is replaced by the Host header with any port
				// removed, e.g. "app.local:8080" becomes "app.local".
				if (remoteIp != null && remoteIp.endsWith(".0")) {
					// 以.0结尾的地址改从host头中取ip
					remoteIp = request.getHeader("host");
					if (remoteIp != null && remoteIp.indexOf(":") != -1) {
						remoteIp = remoteIp.substring(0, remoteIp.indexOf(":"));
					}
				}
			}
			if (isUnknown(remoteIp)) {
				remoteIp = request.getHeader("http_client_ip");
			}

			if (isUnknown(remoteIp)) {
				remoteIp = request.getHeader("HTTP_X_FORWARDED_FOR");
			}

			if ((remoteIp != null) && (remoteIp.indexOf(",") != -1)) {
				remoteIp = remoteIp.substring(remoteIp.lastIndexOf(",") + 1,
						remoteIp.length()).trim();
			}
			setClientIP(remoteIp);
		} catch (Throwable e) {
			setClientIP("0.0.0.0");
		}
	}

	/**
	 * Gets the token.
	 * 
	 * @return the token
	 */
	public String getToken() {
		return TOKEN.get();
	}

	/**
	 * Sets the token.
	 * 
	 * @param token
	 *            the new token
	 */
	public void setToken(String token) {
		TOKEN.set(token);
	}

	/**
	 * Gets the client ip.
	 * 
	 * @return the client ip
	 */
	public String getClientIP() {
		return CLIENT_IP.get();
	}

	/**
	 * Sets the client ip.
	 * 
	 * @param ip
	 *            the new client ip
	 */
	public void setClientIP(String ip) {
		CLIENT_IP.set(ip);
	}

	/**
	 * 设置source application
	 * 
	 * @param sourceApplication
	 */
	public void setSourceApplication(String sourceApplication) {
		MCL_LOG_SOURCE_APPLICATION.set(sourceApplication);
	}

	public void setSourceApplication(HttpServletRequest httpRequest) {
		String sourceApplication = MCLFactory
				.getSourceApplication(httpRequest);
		if (!StringUtils.isBlank(sourceApplication)) {
			setSourceApplication(sourceApplication);
		}
	}

	public String getSourceApplication() {
		return MCL_LOG_SOURCE_APPLICATION.get();
	}

	/**
	 * 设置source ip
	 * 
	 * @param sourceIp
	 */
	public void setSourceIp(String sourceIp) {
		MCL_LOG_SOURCE_IP.set(sourceIp);
	}

	public void setSourceIp(HttpServletRequest httpRequest) {
		String sourceIp = MCLFactory.getSourceIp(httpRequest);
		if (!StringUtils.isBlank(sourceIp)) {
			setSourceIp(sourceIp);
		}
	}

	public String getSourceIp() {
		return MCL_LOG_SOURCE_IP.get();
	}

	/**
	 * 设置source port
	 * 
	 * @param sourcePort
	 */
	public void setSourcePort(String sourcePort) {
		MCL_LOG_SOURCE_PORT.set(sourcePort);
	}

	public void setSourcePort(HttpServletRequest httpRequest) {
		String sourcePort = MCLFactory.getSourcePort(httpRequest);
		if (!StringUtils.isBlank(sourcePort)) {
			setSourcePort(sourcePort);
		}
	}

	public String getRequestUrl() {
		return MCL_LOG_REQUEST_URL.get();
	}

	public void setRequestUrl(String requestUrl) {
		MCL_LOG_REQUEST_URL.set(requestUrl);
	}

	/**
	 * 是否本请求已经执行过MCLFilter
	 * 
	 * @return
	 */
	public boolean isMCLFilterExecute() {
		// A thread that never called mclFilterExecute, or has been cleared since, gets false.
		return "true".equalsIgnoreCase(MCL_LOG_FILTER_EXECUTE.get());
	}

	/**
	 * 设置此请求已经执行过MCLFilter 标记
	 */
	public void mclFilterExecute() {
		MCL_LOG_FILTER_EXECUTE.set("true");
	}

	public void setRequestUrl(HttpServletRequest httpRequest) {
		// getRequestURI excludes the query string, so "/a?b=1" is stored as "/a".
		String requestUrl = httpRequest.getRequestURI();
		if (!StringUtils.isBlank(requestUrl)) {
			setRequestUrl(requestUrl);
		}
	}

	public String getSourcePort() {
		return MCL_LOG_SOURCE_PORT.get();
	}

	/**
	 * 当前请求是否开启内存日志链收集功能
	 * 
	 * @return
	 */
	public boolean isCurrentRequestOpenMCLogCollect() {
		// Only "true", ignoring case, turns collection on; an unset flag or a value such as "1"
		// leaves it off.
		return "true".equalsIgnoreCase(MCL_LOG_FLAG.get());
	}

	/**
	 * 设置内存日志链收集标记
	 * 
	 * @param mclogFlag
	 */
	public void setMCLogFlag(String mclogFlag) {
		MCL_LOG_FLAG.set(mclogFlag);
	}

	public void setMCLogFlag(HttpServletRequest httpRequest) {
		// Lookup order is the header, then the request parameter, then the first cookie named
		// mclogflag ignoring case.
		String mclogFlag = httpRequest.getHeader("mclogflag");
		if (StringUtils.isBlank(mclogFlag)) {
			mclogFlag = httpRequest.getParameter("mclogflag");
		}
		if (StringUtils.isBlank(mclogFlag)) {
			Cookie[] cookies = httpRequest.getCookies();
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					if ("mclogflag"
							.equalsIgnoreCase(cookies[i]
									.getName())) {
						mclogFlag = cookies[i].getValue();
						break;
					}
				}
			}
		}

		if (!StringUtils.isBlank(mclogFlag)) {
			setMCLogFlag(mclogFlag);
		}
	}

	/**
	 * 获取内存日志链的ID
	 * 
	 * @return
	 */
	public String getMCLogId() {
		return MCL_LOG_ID.get();
	}

	/**
	 * 设置内存日志链的ID
	 * 
	 * @param mclogId
	 *            当前线程的内存日志链ID
	 */
	public void setMCLogId(String mclogId) {
		MCL_LOG_ID.set(mclogId);
	}

	/**
	 * 从当前Http请求中获取内存日志链ID，
	 * 
	 * 如果当前请求没有mclogid标记，同时开启内存日志链收集功能，
	 * 
	 * 则生成新的 内存日志链ID，并将其设置到当前请求线程中
	 * 
	 * @param httpRequest
	 *            当前请求
	 */
	public void setMCLogId(HttpServletRequest httpRequest) {
		// Uses the same lookup order as the flag: header, then parameter, then cookie.
		String mclogId = httpRequest.getHeader("mclogid");
		if (StringUtils.isBlank(mclogId)) {
			mclogId = httpRequest.getParameter("mclogid");
		}
		if (StringUtils.isBlank(mclogId)) {
			Cookie[] cookies = httpRequest.getCookies();
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					if ("mclogid"
							.equalsIgnoreCase(cookies[i].getName())) {
						mclogId = cookies[i].getValue();
						break;
					}
				}
			}
		}
		// The generate branch depends on the flag this thread already holds. With collection off
		// and no id in the request, any id left from earlier on this thread stays in place.
		if (!StringUtils.isBlank(mclogId)) {
			setMCLogId(mclogId);
		} else {
			// 如果当前请求无法获取内存日志链标记，同时开启日志内存链收集功能，则生成新的ID
			if (this.isCurrentRequestOpenMCLogCollect()) {
				mclogId = MCLogUtil.getRandomUUID32();
				setMCLogId(mclogId);
			}
		}
	}

	/**
	 * Clear token.
	 */
	public void clearToken() {
		TOKEN.remove();
	}

	/**
	 * clear ip.
	 */
	public void clearClientIP() {
		CLIENT_IP.remove();
	}

	/**
	 * Clear 内存日志链 flag
	 */
	public void clearMCLogFlag() {
		MCL_LOG_FLAG.remove();
	}

	/**
	 * Clear 内存日志链 id
	 */
	public void clearMCLogId() {
		MCL_LOG_ID.remove();
	}

	/**
	 * Clear 内存日志链 source application
	 */
	public void clearMCLSourceApplication() {
		MCL_LOG_SOURCE_APPLICATION.remove();
	}

	/**
	 * Clear 内存日志链 source ip
	 */
	public void clearMCLSourceIp() {
		MCL_LOG_SOURCE_IP.remove();
	}

	/**
	 * Clear 内存日志链 source port
	 */
	public void clearMCLSourcePort() {
		MCL_LOG_SOURCE_PORT.remove();
	}

	/**
	 * Clear 内存日志链 request url
	 */
	public void clearMCLRequestUrl() {
		MCL_LOG_REQUEST_URL.remove();
	}

	/**
	 * 清除是否本请求已经执行过MCLFilter标记
	 */
	public void clearMCLFilterExecute() {
		MCL_LOG_FILTER_EXECUTE.remove();
	}

	/**
	 * 清除所有
	 */
	public void clearAll() {
		// Removes every field this class holds; a newly added ThreadLocal needs its own clear call
		// here, or it will leak across requests.
		clearToken();
		clearClientIP();
		clearMCLogFlag();
		clearMCLogId();
		clearMCLSourceApplication();
		clearMCLSourceIp();
		clearMCLSourcePort();
		clearMCLRequestUrl();
		clearMCLFilterExecute();
	}

	/**
	 * Null, empty and "unknown" in any case count as missing, while a whitespace-only value counts
	 * as present.
	 */
	private boolean isUnknown(String remoteIp) {
		return (remoteIp == null || remoteIp.length() == 0 || "unknown"
				.equalsIgnoreCase(remoteIp));
	}
}

/*
 * Servlet filter on every path that vets requests before the chain. It may wrap Base64 parameters,
 * honours the security.check and server.httpMethods system properties, and lets server-side routes
 * through. It validates REST parameters, issues session entry keys for pages and REST calls, and
 * skips static files. Any request failing SecurityCheckProcessor is rejected with status 417 and a
 * fixed message. A whitelist read once at class load decides which pages get no session-id cookie.
 */
package com.syrotro.ecp.security.filter;

import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.security.Base64ParamsRequestWrapper;
import com.syrotro.ecp.security.SecurityCheckProcessor;
import com.syrotro.ecp.security.SecurityParamsRequestWrapper;
import com.syrotro.ecp.security.util.RouteUtil;
import com.syrotro.ecp.security.util.SecurityCheckUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.validation.ValidationException;

import org.apache.commons.io.IOUtils;
import org.springframework.core.annotation.Order;

@WebFilter(urlPatterns = { "/*" }, displayName = "SecurityFilter", filterName = "SecurityFilter")
@Order(value = 6)
public class SecurityFilter implements Filter {
	private static final String WHITELIST_URL = "classpath*:/META-INF/ecp-security/whitelist.properties";
	private static final Set<String> WHITELIST_SET = new HashSet<String>();
	private static final Set<String> FILETYPE_SET = new HashSet<String>();
	static {// 加载whitelist
		FILETYPE_SET.add("jsp");
		FILETYPE_SET.add("html");
		FILETYPE_SET.add("shtml");
		try {
			List<URL> urls = ResourceUtil.findResources(WHITELIST_URL);
			for (URL url : urls) {
				List<String> lines;
				try (InputStream in = url.openStream()) {
					lines = IOUtils.readLines(in, "UTF-8");
				}
				for (String line : lines) {
					if (null != line && line.trim().length() > 0) {
						WHITELIST_SET.add(line);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		// Wrapping comes first, so even the bypass paths below pass on the wrapped request.
		if (SecurityCheckUtil.isDparameter(req)) {
			req = new Base64ParamsRequestWrapper(req);
		}
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// 判断是否关闭防护,如果关闭则不做防护
		String isCheck = System.getProperty("security.check", "true")
				.toLowerCase();
		// Any casing of "false" in security.check turns off every check below.
		if ("false".equals(isCheck)) {
			chain.doFilter(req, httpResponse);
			return;
		}

		String uri = req.getRequestURI();
		// 服务端请求直接放行
		if (RouteUtil.isServerRequest(uri)) {
			chain.doFilter(req, httpResponse);
			return;
		}
		String requestMethod = req.getMethod().toLowerCase();
		String httpMethods = System.getProperty("server.httpMethods");
		// The allowed list is matched by substring, so with "GET,POST" a "post" request passes. A
		// method not found gets status 417 and an Allow header listing the configured methods.
		if (null != httpMethods && httpMethods.trim().length() > 0
				&& httpMethods.toLowerCase().indexOf(requestMethod) == -1) {
			// Invalid HTTP method!
			httpResponse.setHeader("Allow", httpMethods);
			httpResponse.setContentType("text/html; charset=" + "UTF-8");
			httpResponse.setStatus((HttpServletResponse.SC_EXPECTATION_FAILED));
			String errorInfo = "Security check failure.";
			httpResponse.getWriter().write(errorInfo);
			return;
		}

		// 发现后缀名,不同后缀的不同措施
		String fileType = "";
		// The extension comes from the last path segment: "/app/view/index.jsp" gives "jsp" and
		// "/app/view/" gives "". The URI "/" splits to an empty array, hence the length check.
		String[] uri_split_arr = uri.split("/");
		if (uri_split_arr.length > 0) {
			int fileTypeIndex = uri_split_arr[uri_split_arr.length - 1]
					.lastIndexOf(".");
			if (fileTypeIndex != -1) {
				fileType = uri_split_arr[uri_split_arr.length - 1]
						.substring(fileTypeIndex + 1);
			}
		}
		// 判断是否为REST请求，不是RestService,不对参数与PathInfo进行反注入验证
		boolean isRest = SecurityCheckUtil.isRest(uri, req);
		if (isRest) {
			// 对参数与PathInfo进行反注入验证
			try {
				// The wrapper replaces req for the rest of the chain. A ValidationException while
				// building it ends the request with 417.
				req = new SecurityParamsRequestWrapper(req);
			} catch (ValidationException e) {
				httpResponse.setHeader("", "");
				httpResponse.setContentType("text/html; charset=" + "UTF-8");
				httpResponse
						.setStatus((HttpServletResponse.SC_EXPECTATION_FAILED));
				String errorInfo = "Security check failure.";
				httpResponse.getWriter().write(errorInfo);
				return;
			}
		}
		// 是Rest或需要跨站的页面就设置入口Entry
		if (FILETYPE_SET.contains(fileType.toLowerCase()) || isRest) {
			HttpSession session = req.getSession(false);
			if (null == session) {
				session = req.getSession(true);
			}
			SecurityCheckUtil.setSessionEntryKey(req, session, httpResponse);

			// 不是白名单的页面，以cookie方式将RequestToken传至客户端
			if (!this.isWhiteList(req)) {
				SecurityCheckUtil.setSessionIdInCookie(req, session,
						httpResponse);
			}
		}
		// 静态文件不防护
		if (SecurityCheckUtil.notFilterStaticResources(fileType)) {
			// Static files go on with the original request and response objects, not the wrapped
			// req built above.
			chain.doFilter(request, response);
			return;
		}
		// 安全检查未通过则拒绝请求
		if (!SecurityCheckProcessor.isAllCheckPass(req)) {
			httpResponse.setContentType("text/html; charset=" + "UTF-8");
			httpResponse.setStatus((HttpServletResponse.SC_EXPECTATION_FAILED));
			String errorInfo = "Security check failure.";
			httpResponse.getWriter().write(errorInfo);
			return;
		}
		// A URI ending in images/404Style.css that contains "//" and differs from the context's
		// /error/images/404Style.css is forwarded to that stylesheet instead of going down the
		// chain.
		if (uri.endsWith("images/404Style.css") && uri.indexOf("//") != -1
				&& !uri.equals(req.getContextPath()
						+ "/error/images/404Style.css")) {
			req.getRequestDispatcher(
					"/error/images/404Style.css")
					.forward(req, response);
		} else {
			chain.doFilter(req, httpResponse);
		}

	}

	@Override
	public void destroy() {

	}

	private boolean isWhiteList(HttpServletRequest request) {
		String requestURI = request.getRequestURI();
		String refererURI = request.getHeader("Referer");

		Iterator<String> it = WHITELIST_SET.iterator();
		while (it.hasNext()) {
			String whitePth = it.next();
			// The first whitelist entry found as a substring of the URI or the Referer decides.
			// With an empty set, nothing is whitelisted.
			if (requestURI.indexOf(whitePth) > -1) {
				// request的URI在白名单中
				return true;
			} else if (null != refererURI
					&& refererURI.indexOf(whitePth) > -1) {
				// request的Refer在白名单中
				return true;
			}
		}
		return false;
	}
}

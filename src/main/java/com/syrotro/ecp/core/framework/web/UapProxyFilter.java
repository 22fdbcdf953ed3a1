/*
 * Proxies requests through the OSGi-registered IFilter services when RuntimeEnvUtil reports the
 * UAP runtime, which is the opposite case from GeneralFilter. init must run first: it passes this
 * instance to a static setEcpFilterChain method reached by reflection, after which that class can
 * call doFilter. Delegates are looked up lazily and cached, and destroy empties the cache so the
 * next request reloads them. Matching and path extraction work as in GeneralFilter, but a delegate
 * that returns false is logged and marks the request with "filter-proxy-invoke".
 */
package com.syrotro.ecp.core.framework.web;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.OSGiUtil;
import com.syrotro.ecp.service.tool.RuntimeEnvUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class UapProxyFilter implements FilterChain {
	private static final IEcpLog LOG = EcpLogFactory
			.getLog(UapProxyFilter.class);

	private List<IFilter> filterDelegates = new CopyOnWriteArrayList<IFilter>();

	/**
	 * Synchronized so that concurrent first requests fill the list once; services that are null,
	 * unnamed or already present are skipped.
	 */
	private synchronized List<IFilter> getFilterDelegates() {
		if (this.filterDelegates.size() == 0) {
			List<IFilter> filters = OSGiUtil.getServices(IFilter.class);
			if (filters != null && filters.size() > 0) {
				for (IFilter filter : filters) {
					if (filter != null && filter.getName() != null
							&& !this.filterDelegates.contains(filter)) {
						this.filterDelegates.add(filter);
					}
				}
			}
		}
		return this.filterDelegates;
	}

	private static String SESSION_CONTAINER_CLASS = "weblogic.io.common.SessionContainer";

	/**
	 * Hands this instance to setEcpFilterChain on the class named by SESSION_CONTAINER_CLASS,
	 * loaded through the system class loader. Any failure is printed and never thrown.
	 */
	public void init() {
		if (RuntimeEnvUtil.INSTANCE.isUAP()) {
			FilterChain filter = this;
			try {
				ClassLoader sysCl = ClassLoader.getSystemClassLoader();
				Class<?> cls = sysCl.loadClass(SESSION_CONTAINER_CLASS);
				if (cls != null) {
					Method m = cls.getDeclaredMethod("setEcpFilterChain",
							FilterChain.class);
					if (m != null) {
						// The receiver is null, so setEcpFilterChain must be static; otherwise
						// invoke throws and the catch below prints the error.
						m.invoke(null, filter);
					}
				}
			} catch (Exception e) {
				// Failures in loading, lookup and invoke go to standard error, not LOG, and init
				// still returns normally.
				e.printStackTrace();
			}
		}
	}

	public void destroy() {
		// After clearing, the next doFilter repeats the OSGi lookup.
		this.filterDelegates.clear();
	}

	public void doFilter(ServletRequest request, ServletResponse response)
			throws IOException, ServletException {
		if (RuntimeEnvUtil.INSTANCE.isUAP()) {
			String path = this.getRequestUrl(request);
			for (IFilter filter : this.getFilterDelegates()) {
				String mapping = filter.getMapping();
				if (this.doFilter(path, mapping)) {
					if (!filter.doFilter(request, response)) {
						if (LOG.isErrorEnabled()) {
							LOG.error("uap proxy filter [" + filter.getName()
									+ "] invoke failed");
						}
						// Only a flag is stored here; the failing delegate's name goes to the log
						// instead.
						request.setAttribute("filter-proxy-invoke", "true");
						break;
					}
				}
			}
		}
	}

	private boolean doFilter(String path, String mapping) {
		boolean doFilter = false;
		if (mapping == null) {
			doFilter = true;
		} else {
			if (path.indexOf(mapping) != -1) {
				doFilter = true;
			}
		}
		return doFilter;
	}

	/**
	 * Returns the request path without scheme, host and query string.
	 */
	private String getRequestUrl(ServletRequest req) {
		String path = "";
		if (req instanceof HttpServletRequest) {
			HttpServletRequest httpReq = (HttpServletRequest) req;
			path = httpReq.getRequestURL().toString();
			int index = path.indexOf("//");
			path = path.substring(index + 2);
			index = path.indexOf("/");
			path = path.substring(index);
			index = path.indexOf("?");
			if (index > -1) {
				path = path.substring(0, index);
			}
		}
		return path;
	}

}

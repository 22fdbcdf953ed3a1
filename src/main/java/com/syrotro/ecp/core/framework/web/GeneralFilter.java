/*
 * Runs the IFilter services registered in OSGi against each request, but only when RuntimeEnvUtil
 * reports a non-UAP runtime. The delegate list is looked up lazily on first use and then cached.
 * doFilter reduces the request URL to its path and calls, in list order, each delegate whose
 * mapping is null or a substring of that path. The first delegate that returns false ends the
 * loop, and its name is stored on the request as "filter-proxy".
 */
package com.syrotro.ecp.core.framework.web;

import com.syrotro.ecp.core.framework.annotations.OSGiService;
import com.syrotro.ecp.service.tool.OSGiUtil;
import com.syrotro.ecp.service.tool.RuntimeEnvUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

@Service
@OSGiService
public class GeneralFilter implements FilterChain {

	/**
	 * Cache filled by getFilterDelegates; while it stays empty, every call repeats the OSGi
	 * lookup.
	 */
	private List<IFilter> filterDelegates = new CopyOnWriteArrayList<IFilter>();

	private synchronized List<IFilter> getFilterDelegates(){
		if(this.filterDelegates.size() == 0){
			List<IFilter> filters = OSGiUtil.getServices(IFilter.class);
			if(filters != null && filters.size() > 0){
				for(IFilter filter : filters){
					// Skips null services, services without a name, and services already in the
					// list by equals.
					if(filter != null && filter.getName() != null && !this.filterDelegates.contains(filter)){
						this.filterDelegates.add(filter);
					}
				}
			}
		}
		return this.filterDelegates;
	}

	/**
	 * Runs the matching filter delegates; stops at the first one that returns false
	 * and records its name on the request.
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse res)
			throws IOException, ServletException {
		if(!RuntimeEnvUtil.INSTANCE.isUAP()){
			String path = this.getRequestUrl(req);
			for(IFilter filter : this.getFilterDelegates()){
				String mapping = filter.getMapping();
				if(this.doFilter(path, mapping)){
					if(!filter.doFilter(req, res)){
						req.setAttribute("filter-proxy", filter.getName());
						break;
					}
				}
			}
		}
	}

	/**
	 * Plain substring test: path "/app/user/list" with mapping "/user" matches, and a null mapping
	 * matches every path.
	 */
	private boolean doFilter(String path, String mapping) {
		boolean doFilter = false;
		if(mapping == null){
			doFilter = true;
		}else{
			if(path.indexOf(mapping) != -1){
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
		if(req instanceof HttpServletRequest){
			HttpServletRequest httpReq = (HttpServletRequest)req;
			path = httpReq.getRequestURL().toString();
			int index = path.indexOf("//");
			path = path.substring(index + 2);
			index = path.indexOf("/");
			path = path.substring(index);
			index = path.indexOf("?");
			if(index > -1){
				path = path.substring(0, index);
			}
		}
		return path;
	}
}

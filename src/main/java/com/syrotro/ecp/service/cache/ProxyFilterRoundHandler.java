/*
 * Brackets each filtered request with thread-cache calls: before runs initThreadCache, after runs
 * clearThreadCache, and enabled always returns true.
 */
package com.syrotro.ecp.service.cache;

import com.syrotro.ecp.framework.filter.IProxyFilterRoundHandler;
import com.syrotro.ecp.service.cache.impl.ehcache.EhcacheThreadImpl;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * <pre>
 * 请求过滤服务代理接口类
 * </pre>
 */
public class ProxyFilterRoundHandler implements IProxyFilterRoundHandler{
	@Override
	public void before(ServletRequest request, ServletResponse response, FilterChain filterChain) {
		EhcacheThreadImpl.initThreadCache();
	}

	@Override
	public void after(ServletRequest request, ServletResponse response, FilterChain filterChain) {
		// Pairs with the init call in before, so each request ends with the same cache call pair
		// it began with.
		EhcacheThreadImpl.clearThreadCache();
	}

	@Override
	public boolean enabled() {
		return true;
	}

}

/*
 * Spring configuration that installs EcpCookieSerializer and exposes a
 * CommonCacheSessionRepository bean, built from a cache manager, the cache name and the inactivity
 * timeout defined in CommonSessionRepository.
 */
package com.syrotro.ecp.framework.session;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.session.service.EcpCookieSerializer;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.session.config.annotation.web.http.SpringHttpSessionConfiguration;

public class CommonHttpSessionConfiguration extends SpringHttpSessionConfiguration {

	private Integer maxInactiveIntervalInSeconds = CommonSessionRepository.MAX_INACTIVE_INTERVAL_SECONDS;
	
	private String cacheName = CommonSessionRepository.SESSIONS_NAME;
	CacheManager cacheManager;
	
	public CacheManager getCacheManager() {
		return cacheManager;
	}

	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	@Autowired
	public void setCookieSerializer() {
		super.setCookieSerializer(new EcpCookieSerializer());
	}

	@Bean
	public CommonCacheSessionRepository ecpSessionRepository() {
		// A manager set through setCacheManager before this runs is kept. Otherwise an in-memory
		// ConcurrentMapCacheManager is used, unless necp.httpsession.redis is "true" (any case)
		// and ClassUtil finds a CacheManager, in which case the first one found is used.
		if(cacheManager == null) {
			cacheManager = new ConcurrentMapCacheManager();
			if("true".equalsIgnoreCase(ServerProps.getProperty("necp.httpsession.redis", "false"))) {
				List<CacheManager> services = ClassUtil.findObjectByInterface(CacheManager.class);
				if(!services.isEmpty()) {
					cacheManager = services.get(0);
				} 
			}
		}
		return new CommonCacheSessionRepository(this.cacheManager, this.cacheName, this.maxInactiveIntervalInSeconds);
	}
}

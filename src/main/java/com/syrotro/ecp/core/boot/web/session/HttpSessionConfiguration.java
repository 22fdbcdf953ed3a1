/*
 * Builds the session repository bean from a cache manager and from settings taken from
 * @EnableEcpSession. Spring calls setImportMetadata when this class is imported through that
 * annotation; it fills the timeout and cache-name fields and publishes non-default values as
 * system properties. ecpSessionRepository then reads those fields and wraps the cache manager
 * chosen by getCacheManager in a CompositeCacheManager.
 */
package com.syrotro.ecp.core.boot.web.session;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.session.CommonCacheSessionRepository;
import com.syrotro.ecp.framework.session.CommonHttpSessionConfiguration;
import com.syrotro.ecp.framework.session.CommonSessionRepository;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.util.List;

import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.cache.support.CompositeCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
public class HttpSessionConfiguration extends CommonHttpSessionConfiguration implements ImportAware {

	private Integer maxInactiveIntervalInSeconds = CommonSessionRepository.MAX_INACTIVE_INTERVAL_SECONDS;

	private String cacheName = CommonSessionRepository.SESSIONS_NAME;

	@Bean
	public CommonCacheSessionRepository ecpSessionRepository() {
		return new CommonCacheSessionRepository(new CompositeCacheManager(new CacheManager[] { getCacheManager() }), cacheName, maxInactiveIntervalInSeconds);
	}
	
	public CacheManager getCacheManager() {
		CacheManager cacheManager = new ConcurrentMapCacheManager();
	    // The cache stays in memory unless necp.httpsession.redis is "true" in any letter case. In
	    // that case the first CacheManager found by ClassUtil is used, and if none is found the
	    // in-memory one is kept.
	    if("true".equalsIgnoreCase(ServerProps.getProperty("necp.httpsession.redis", "false"))) {
	    	List<CacheManager> cacheManagers = ClassUtil.findObjectByInterface(CacheManager.class);
	    	if(!cacheManagers.isEmpty()) {
	    		cacheManager = cacheManagers.get(0);
	    	}
	    }
		return cacheManager;
	}

	@Override
	public void setImportMetadata(AnnotationMetadata importMetadata) {
		AnnotationAttributes attributes = AnnotationAttributes.fromMap(importMetadata.getAnnotationAttributes(EnableEcpSession.class.getName()));
		this.maxInactiveIntervalInSeconds = attributes.getNumber("maxInactiveIntervalInSeconds");
		
		// A non-default annotation value wins and is published as session.timeout.seconds, so 600
		// sets it to "600". Only when the value is the default does a non-blank
		// server.session-timeout system property replace it.
		if(this.maxInactiveIntervalInSeconds.intValue() != CommonSessionRepository.MAX_INACTIVE_INTERVAL_SECONDS){
			System.setProperty("session.timeout.seconds", String.valueOf(this.maxInactiveIntervalInSeconds));
		}else{
			//检查系统属性"server.session-timeout"
			String sessionTimeout  = System.getProperty("server.session-timeout");
			if(sessionTimeout != null && sessionTimeout.trim().length() > 0){
				// Integer.parseInt throws NumberFormatException if the property is not a whole
				// number.
				this.maxInactiveIntervalInSeconds = Integer.parseInt(sessionTimeout);
				System.setProperty("session.timeout.seconds", sessionTimeout);
			}
		}

		this.cacheName = attributes.getString("cacheName");
		
		// Only a non-default cache name is published, as session.name.
		if(!this.cacheName.equals(CommonSessionRepository.SESSIONS_NAME)){
			System.setProperty("session.name", this.cacheName);
		}
	}
	
	
}

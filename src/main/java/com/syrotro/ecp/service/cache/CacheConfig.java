/*
 * Holds one shared cache app id. The first read copies it from the application config unless a
 * value was already set, and setting null makes the next read load it again.
 */
package com.syrotro.ecp.service.cache;

import com.syrotro.ecp.service.internal.config.ApplicationConfig;

public final class CacheConfig {
	public final static CacheConfig DEFAULT_INSTANCE = new CacheConfig();
	private String appId;

	private CacheConfig() {
	}
	
	/**
	 * 获取Ehcache配置获取缓存系统APPID
	 */
	public String getAppId() {
		if(appId == null){
			appId = ApplicationConfig.INSTANCE.getAppId();
		}
		return appId;
	}
	/**
	 * 设置Ehcache配置获取缓存系统APPID
	 */
	public void setAppId(String newappId) {
		appId = newappId;
	}

}

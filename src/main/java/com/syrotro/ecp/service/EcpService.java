package com.syrotro.ecp.service;

import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheFactory;
import com.syrotro.ecp.service.cache.impl.factory.CacheFactoryImpl;
import com.syrotro.ecp.service.internal.config.ApplicationConfig;
import com.syrotro.ecp.service.tool.StringUtil;

/**
 * Entry point to the platform services: the caches of the unified cache service and the
 * application's configuration.
 */
public final class EcpService {

	private static final ICacheFactory CACHE_FACTORY = new CacheFactoryImpl();

	private static final ConfigService CONFIG_SERVICE = new ConfigService();

	private EcpService() {
	}

	/**
	 * The named cache. Before the cache service starts, this is an in-process hash-map cache.
	 * The result is a raw ICache, so callers may assign or cast it to the key and value types
	 * they store.
	 */
	@SuppressWarnings("rawtypes")
	public static ICache getCacheService(String name) {
		return CACHE_FACTORY.getCache(name);
	}

	/**
	 * The cache of a class and a type, named by {@link StringUtil#genCacheName(String, String)}.
	 */
	@SuppressWarnings("rawtypes")
	public static ICache getCacheService(String classId, String typeId) {
		return getCacheService(StringUtil.genCacheName(classId, typeId));
	}

	public static ConfigService getConfigService() {
		return CONFIG_SERVICE;
	}

	/**
	 * The configuration service.
	 */
	public static final class ConfigService {

		private ConfigService() {
		}

		public ApplicationConfig getApplicationConfig() {
			return ApplicationConfig.INSTANCE;
		}
	}
}

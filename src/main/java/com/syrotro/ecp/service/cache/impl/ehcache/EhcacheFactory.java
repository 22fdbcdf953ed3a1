/*
 * Keeps one process-wide Ehcache CacheManager in a volatile field of the shared INSTANCE. The
 * cache wrappers read it through getCacheManager, which returns null until a package-private
 * create call runs. Create and remove use double-checked locking. Removal shuts the manager down
 * and clears the field, so a later create builds a new one.
 */
package com.syrotro.ecp.service.cache.impl.ehcache;

import java.io.InputStream;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;

/**
 * ehcache单例 CacheManager
 *
 */
public final  class EhcacheFactory {

   /**
     * CacheManager
     */
    private volatile CacheManager cacheManager = null;
    /**
     * 惟一实例
     */
    public static final EhcacheFactory INSTANCE = new EhcacheFactory();

    /**
     * @return 返回cacheManager
     */
    public CacheManager getCacheManager() {
        return cacheManager;
    }
    /**
     * 创建CacheManager
     * @param   config      CacheManager配置
     */
    void createCacheManager(Configuration config) {
        // Once a manager exists the given config is ignored. The second check, under the INSTANCE
        // lock, stops two racing threads from each building a manager.
        if(cacheManager == null) {
            synchronized(INSTANCE) {
                 if(cacheManager == null) {
                     cacheManager = CacheManager.newInstance(config);
                }
            }
        }
    }
    /**
     * 创建CacheManager,读取ehcache文件
     * @param   xmlInputStream  ehcache配置文件流
     */
    void createCacheManager(InputStream xmlInputStream) {
        if(cacheManager == null) {
            synchronized(INSTANCE) {
                 if(cacheManager == null) {
                     cacheManager = CacheManager.newInstance(xmlInputStream);
                }
            }
        }
    }

    /**
     * 关闭CacheManager
     */
    void removeCacheManager() {
        if(cacheManager != null) {
            synchronized(INSTANCE) {
                 if(cacheManager != null) {
                     cacheManager.shutdown();
                     cacheManager = null;
                }
            }
        }
    }
}

package com.syrotro.ecp.service.cache;

/**
 * <pre>
 * 缓存服务接口
 * 		定义缓存服务的接口，缓存增减、启动停止，对应的缓存管理接口、缓存监控接口获取
 * </pre>
 */
public interface ICacheService {
	/**
	 * 增加缓存
	 * @param name 缓存名称
	 */
	public void addCache(String name);
	/**
	 * 删除缓存
	 * @param name 缓存名称
	 */
	public void removeCache(String name);
	/**
	 * 获取所有缓存名称集合
	 * @return 缓存名称数组
	 */
	public String[] getCacheNames();
	/**
	 * 启动缓存服务
	 */
	public void startCacheService();
	/**
	 * 停止缓存服务
	 */
	public void stopCacheService();
	/**
	 * 判断缓存服务是否启动
	 * @return 缓存服务是否启动状态
	 */
	public boolean isCacheServerStarted();
	/**
	 * 获取指定名称的额缓存服务管理接口
	 * @param name	指定缓存名称
	 * @return 缓存服务管理接口
	 */
	public ICacheManager getManagerCache(String name);
	/**
	 * 获取指定名称的缓存服务监控接口
	 * @param name	指定缓存名称
	 * @return 缓存服务监控接口
	 */
	public ICacheMonitor getMonitorCache(String name);
}

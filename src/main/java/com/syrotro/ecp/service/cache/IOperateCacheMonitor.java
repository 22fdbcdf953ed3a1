package com.syrotro.ecp.service.cache;

/**
 * <pre>
 * 缓存服务监控基本数据操作接口
 * 		定义缓存服务监控基本数据操作接口，用于操作缓存命中、未命中、插入次数、更新次数等
 * </pre>
 */
public interface IOperateCacheMonitor extends IBaseCacheMonitor {
	/**
	 * 增加一次缓存命中次数
	 */
	public void incrementCacheHits();
	/**
	 * 增加一次缓存未命中次数
	 */
	public void incrementCacheMisses();
	/**
	 * 增加一次缓存数据放入次数
	 */
	public void incrementPutCount(); 
	/**
	 * 增加一次缓存数据移除次数
	 */
	public void incrementRemovedCount();
	/**
	 * 增加一次缓存对象数
	 */
	public void incrementObjectCount();
	/**
	 * 增加一次缓存数据更新次数
	 */
	public void incrementUpdateCount();

}

package com.syrotro.ecp.service.cache;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <pre>
 * 缓存服务监控基本操作接口
 * 		定义缓存服务监控基本接口，用于子接口进行继承
 * 		增加setStatisticsEnabled、isStatisticsEnabled、clearStatistics、getAverageGetTime、getCacheHits、getCacheMisses、getPutCount、getUpdateCount、getRemovedCount、getObjectCount
 * </pre>
 */
public interface IBaseCacheMonitor {
	/**
	 * 缺省缓存是否监控启用
	 */
	public final static AtomicBoolean DEFAULT_ENABLED_STATISTICS = new AtomicBoolean(false);
	/**
	 * 缺省数据值
	 */
	public final static AtomicLong DEFAULT_ZERO_LONG = new AtomicLong(0);
	
	/**
	 * 设置是否缓存服务启用监控信息
	 * @param enabled	是否缓存服务启用监控信息
	 */
	public void setStatisticsEnabled(boolean enabled);
	/**
	 * 缓存服务监控启用
	 * @return 缓存服务是否监控启用
	 */
	public boolean isStatisticsEnabled();

	/**
	 * 清除缓存服务的所有监控数据
	 */
	public void clearStatistics();

	/**
	 * 平均获取时间毫秒
	 * @return 获取时间毫秒数
	 */
	public float getAverageGetTime();

	/**
	 * 命中缓存次数
	 * @return 命中缓存次数
	 */
	public long getCacheHits();

	/**
	 * 未命中缓存次数
	 * @return 未命中缓存次数
	 */
	public long getCacheMisses();

	/**
	 * 向缓存保存对象次数
	 * @return 向缓存保存对象次数
	 */
	public long getPutCount();

	/**
	 * 更新缓存中对象次数
	 * @return 更新缓存中对象次数
	 */
	public long getUpdateCount();

	/**
	 * 删除缓存中对象次数
	 * @return 删除缓存中对象次数
	 */
	public long getRemovedCount();

	/**
	 * 当前需要缓存中所有的对象次数
	 * @return 当前需要缓存中所有的对象次数
	 */
	public long getObjectCount();
}

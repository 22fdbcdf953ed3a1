package com.syrotro.ecp.service.cache.monitor;

import com.syrotro.ecp.service.cache.IBaseCacheMonitor;

/**
 * Null-object monitor: setters do nothing and getters return fixed defaults, so callers need no
 * null checks while statistics are off. It holds no state, which lets CacheMonitorWrapper share
 * one instance across all wrappers.
 */
public class EmptyCacheMonitorImpl implements IBaseCacheMonitor {

	/**
	 * 清除缓存统计（但是此时缓存对象并没有被删除或无效）。这通常会导致将某些缓存对象设置为 0，而许多统计设置将重新累加。
	 */
	@Override
	public void clearStatistics() {
		// 不进行任何操作
	}

	/**
	 * 获得缓存的平均获取数据时间
	 * @return 平均获取时间
	 */
	@Override
	public float getAverageGetTime() {
		//不进行任何操作，返回默认值
		return 0L;
	}

	/**
	 * 获得缓存命中数(缓存查询成功的次数)
	 * @return 命中数
	 */
	@Override
	public long getCacheHits() {
		//不进行任何操作，返回默认值
		return DEFAULT_ZERO_LONG.get();
	}

	/**
	 * 获得缓存失效数(缓存查询失败的次数)
	 * @return 失效数
	 */
	@Override
	public long getCacheMisses() {
		//不进行任何操作，返回默认值
		return DEFAULT_ZERO_LONG.get();
	}



	/**
	 * 获得put次数
	 * @return put次数
	 */
	@Override
	public long getPutCount() {
		//不进行任何操作，返回默认值
		return DEFAULT_ZERO_LONG.get();
	}

	/**
	 * 获得update次数
	 * @return update次数
	 */
	@Override
	public long getUpdateCount() {
		//不进行任何操作，返回默认值
		return DEFAULT_ZERO_LONG.get();	
	}

	/**
	 * 获得remove次数
	 * @return remove次数
	 */	
	@Override
	public long getRemovedCount() {
		//不进行任何操作，返回默认值
		return DEFAULT_ZERO_LONG.get();
	}

	/**
	 * 设置是否启动缓存统计
	 * @param enabledStatistics 是否 
	 */
	@Override
	public void setStatisticsEnabled(boolean enabledStatistics) {
		//不进行任何操作
	}

	/**
	 * 缓存统计是否启动
	 * @return 是否启动
	 */
	@Override
	public boolean isStatisticsEnabled() {
		//不进行任何操作，返回默认值
		return DEFAULT_ENABLED_STATISTICS.get();
	}


	/**
	 * 获得缓存中对象的数量，缓存对象应计入磁盘存储器和内存存储器中的对象之和。
	 */
	@Override
	public long getObjectCount() {
		//不进行任何操作，返回默认值
		return DEFAULT_ZERO_LONG.get();
	}

}

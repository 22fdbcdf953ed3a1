/*
 * Keeps cache statistics in atomic counters so several threads can update them without locking.
 * The increment methods add one only while the enabled flag is set, the getters read current
 * values, and clearStatistics zeroes them. Statistics start disabled, so nothing is counted until
 * setStatisticsEnabled(true) is called. Average get time is not tracked and is reported as 0.
 */
package com.syrotro.ecp.service.cache.monitor;

import com.syrotro.ecp.service.cache.IOperateCacheMonitor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 操作缓存监控实现
 */
public class OperateCacheMonitor  implements IOperateCacheMonitor {

	
	/**
	 * 获得命中数,原子操作，提高性能
	 */
	private AtomicLong cacheHits = new AtomicLong(0L);
	
	/**
	 * 获得缓存失效数(缓存查询失败的次数)
	 */
	private AtomicLong cacheMisses = new AtomicLong(0L);
	
	/**
	 * put次数
	 */
	private AtomicLong putCount  = new AtomicLong(0L);
	
	/**
	 * update次数
	 */
	private AtomicLong updateCount  = new AtomicLong(0L);
	
	/**
	 * remove次数
	 */
	private AtomicLong removedCount  = new AtomicLong(0L);
	
	/**
	 * 获得缓存中对象的数量，缓存对象应计入磁盘存储器和内存存储器中的对象之和。
	 */
	private AtomicLong objectCount  = new AtomicLong(0L);
	
	/**
	 * 是否保持监控信息标示
	 */
	private AtomicBoolean enabledStatistics = new AtomicBoolean(false);
	
	/**
	 * 清除缓存统计（但是此时缓存对象并没有被删除或无效）。这通常会导致将某些缓存对象设置为 0，而许多统计设置将重新累加。
	 */
	@Override
	public void clearStatistics() {
		
		// Counters are zeroed one by one and the enabled flag is left as it is, so counting simply
		// continues from zero.
		this.cacheHits.set(0);
		
		this.cacheMisses.set(0);
		
		
		this.putCount.set(0);
		
		this.updateCount.set(0);
		
		this.removedCount.set(0);
		
		this.objectCount.set(0);
		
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
		return this.cacheHits.get();
	}
	
	public void incrementCacheHits() {
		// Increments made while statistics are disabled are dropped, not buffered, so hits during
		// that time never show up.
		if(isStatisticsEnabled())
		{
			this.cacheHits.getAndIncrement();
		}
	}

	/**
	 * 获得缓存失效数(缓存查询失败的次数)
	 * @return 失效数
	 */
	@Override
	public long getCacheMisses() {
		return this.cacheMisses.get();
	}

	public void incrementCacheMisses() {
		if(isStatisticsEnabled())
		{
			this.cacheMisses.getAndIncrement();
		}
	}


	/**
	 * 获得put次数
	 * @return put次数
	 */
	@Override
	public long getPutCount() {
		return this.putCount.get();
	}
	public void incrementPutCount() {
		if(isStatisticsEnabled())
		{
			this.putCount.getAndIncrement();
		}
	}

	/**
	 * 获得update次数
	 * @return update次数
	 */
	@Override
	public long getUpdateCount() {
		return this.updateCount.get();	
	}

	/**
	 * 获得remove次数
	 * @return remove次数
	 */	

	@Override
	public long getRemovedCount() {
		return this.removedCount.get();
	}
	
	
	public void incrementRemovedCount() {
		if(isStatisticsEnabled())
		{
			this.removedCount.getAndIncrement();
		}
	}

	/**
	 * 设置是否启动缓存统计，容许在运行时动态地将statisticsEnabled更改为true/false
	 */
	@Override
	public void setStatisticsEnabled(boolean newenabledStatistics) {
		// Turning statistics off keeps the values already counted; only new increments stop.
		this.enabledStatistics.set(newenabledStatistics);
		
	}

	/**
	 * 缓存统计是否启动
	 * @return 是否
	 */
	@Override
	public boolean isStatisticsEnabled() {
		return this.enabledStatistics.get();
	}


	/**
	 * 获得缓存中对象的数量，缓存对象应计入磁盘存储器和内存存储器中的对象之和。
	 */
	@Override
	public long getObjectCount() {
		return this.objectCount.get();
	}
	/**
	 * objectCount changes only through this method and clearStatistics, and nothing here derives
	 * it from the cache contents.
	 */
	public void incrementObjectCount() {
		if(isStatisticsEnabled())
		{
			this.objectCount.getAndIncrement();
		}
	}

	@Override
	public void incrementUpdateCount() {
		if(isStatisticsEnabled())
		{
			this.updateCount.getAndIncrement();
		}
		
	}

}

/*
 * Presents monitoring for a map cache by forwarding statistics calls to the monitor wrapper of the
 * cache it was built with, fetched on first use. Enabling, clearing, average get time, hits,
 * misses and the put, update and removed counts all come from that wrapper. Memory, disk and
 * off-heap figures are not tracked: those methods log at info level and return 0. The object count
 * is read from the cache's current values.
 */
package com.syrotro.ecp.service.cache.impl.map;

import com.syrotro.ecp.service.cache.IBaseCacheMonitor;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HashMapMonitorImpl implements ICacheMonitor{
	
	private static final Logger LOG = LoggerFactory.getLogger(HashMapMonitorImpl.class);
	  
	private IBaseCacheMonitor monitor;
	  
	/**
	 * Must be a HashMapImpl at runtime, because getCacheMonitor casts it; any other cache type
	 * throws ClassCastException on the first statistics call.
	 */
	private ICache<?, ?> cache;
	
	public HashMapMonitorImpl(ICache<?, ?> newcache) {
		cache = newcache;
	}

	/**
	 * Fetched lazily without a lock; concurrent first calls may both fetch, but both read the same
	 * wrapper field of the cache.
	 */
	private IBaseCacheMonitor getCacheMonitor(){
		if(monitor == null){
			monitor = ((HashMapImpl<?,?>)cache).getMonitorWarpper();
		}
		return monitor;
	}
	
	/**
	 * 设置统计器启用状态
	 * 
	 */
	public void setStatisticsEnabled(boolean enabledStatistics) {
		// The cache checks this same wrapper before recording each operation, so turning
		// statistics off stops new counts at once.
		getCacheMonitor().setStatisticsEnabled(enabledStatistics);
	}

	/**
	 * 统计器启用状态
	 * 
	 */
	public boolean isStatisticsEnabled() {
		return getCacheMonitor().isStatisticsEnabled();
	}

	/**
	 * 清除统计数据
	 * 
	 */
	public void clearStatistics() {
		getCacheMonitor().clearStatistics();
	}

	/**
	 * 平均获取时间
	 * 
	 */
	public float getAverageGetTime() {
		return getCacheMonitor().getAverageGetTime();
	}

	/**
	 * Returns the number of times a requested key was found in the cache.
	 * 请求命中的总次数
	 * 
	 */
	public long getCacheHits() {
		return getCacheMonitor().getCacheHits();
	}

	/**
	 * 内存命中次数总和
	 * 
	 */
	public long getInMemoryHit() {
		// This and the other unsupported figures return 0 after an info log, which cannot be told
		// apart from a real zero.
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	/**
	 * 磁盘命中次数总和
	 * 
	 */
	public long getOnDiskHits() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	/**
	 * 堆外内存命中次数总和
	 * 
	 */
	public long getOffHeapHits() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	/**
	 * 跳空总和
	 * 
	 */
	public long getCacheMisses() {
		return getCacheMonitor().getCacheMisses();
	}

	/**
	 * 内存跳空次数总和
	 * 
	 */
	public long getInMemoryMisses() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	/**
	 * 磁盘跳空次数总和
	 * 
	 */
	public long getOnDiskMisses() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	/**
	 * 堆外内存跳空次数总和
	 * 
	 */
	public long getOffHeapMisses() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	/**
	 * 添加统计总和
	 * 
	 */
	public long getPutCount() {
		return getCacheMonitor().getPutCount();
	}

	/**
	 * 更新统计总和
	 * 
	 */
	public long getUpdateCount() {
		return getCacheMonitor().getUpdateCount();
	}

	/**
	 * 删除统计总和
	 * 
	 */
	public long getRemovedCount() {
		return getCacheMonitor().getRemovedCount();
	}

	@Override
	public long calculateInMemorySize() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	@Override
	public long calculateOffHeapSize() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	@Override
	public long calculateOnDiskSize() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	@Override
	public long getObjectCount() {
		// Counts the values currently in the cache; an empty HashMapImpl returns an empty list
		// here, giving 0.
		return cache.values().size();
	}

	@Override
	public long getMemoryStoreObjectCount() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	@Override
	public long getDiskStoreObjectCount() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}

	@Override
	public long getOffHeapStoreObjectCount() {
		if(LOG.isInfoEnabled()){
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}
		return 0;
	}
}

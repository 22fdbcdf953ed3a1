/*
 * Exposes cache statistics through ICacheMonitor by forwarding the enable flag, clearing, average
 * get time, hit, miss, put, update and removal counts to a monitor taken lazily from the wrapped
 * cache. That cache must be a CloudCacheImpl, or the first forwarded call fails with a
 * ClassCastException. The per-tier hit and miss counters, the size calculations and the per-store
 * object counts are not supported. They log an info message and return 0. The object count is read
 * directly from the cache's current values, not from the monitor.
 */
package com.syrotro.ecp.service.cache.impl.cloudcache;

import com.syrotro.ecp.service.cache.IBaseCacheMonitor;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudCacheMonitorImpl implements ICacheMonitor {

	private static final Logger LOG = LoggerFactory.getLogger(CloudCacheMonitorImpl.class);

	private ICache<?, ?> cache;

	private IBaseCacheMonitor monitor;

	public CloudCacheMonitorImpl(ICache<?, ?> newcache){
		cache = newcache;
	}

	/**
	 * Fetches the monitor on first use and keeps it in the field for later calls. If the cache
	 * returns null, the lookup is repeated on the next call.
	 */
	private IBaseCacheMonitor getCacheMonitor(){
		if (null == monitor) {
			monitor = ((CloudCacheImpl)cache).getMonitorWarpper();
		}

		return monitor;
	}

	@Override
	public void setStatisticsEnabled(boolean enabledStatistics) {
		this.getCacheMonitor().setStatisticsEnabled(enabledStatistics);
	}

	@Override
	public boolean isStatisticsEnabled() {
		return getCacheMonitor().isStatisticsEnabled();
	}

	@Override
	public void clearStatistics() {
		getCacheMonitor().clearStatistics();
	}

	@Override
	public float getAverageGetTime() {
		return getCacheMonitor().getAverageGetTime();
	}

	@Override
	public long getCacheHits() {
		return getCacheMonitor().getCacheHits();
	}

	/**
	 * This method and every per-tier or size method below work the same way: they log that the
	 * operation is unsupported and return 0 without touching the cache. So a 0 here does not mean
	 * there were no hits.
	 */
	@Override
	public long getInMemoryHit() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long getOnDiskHits() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long getOffHeapHits() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long getCacheMisses() {
		return getCacheMonitor().getCacheMisses();
	}

	@Override
	public long getInMemoryMisses() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long getOnDiskMisses() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long getOffHeapMisses() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long getPutCount() {
		return getCacheMonitor().getPutCount();
	}

	@Override
	public long getUpdateCount() {
		return getCacheMonitor().getUpdateCount();
	}

	@Override
	public long getRemovedCount() {
		return getCacheMonitor().getRemovedCount();
	}

	@Override
	public long calculateInMemorySize() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long calculateOffHeapSize() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long calculateOnDiskSize() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long getObjectCount() {
		// Counts the entries currently in the cache rather than using a statistic, so it reflects
		// the live contents even when statistics are disabled.
		return cache.values().size();
	}

	@Override
	public long getMemoryStoreObjectCount() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long getDiskStoreObjectCount() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

	@Override
	public long getOffHeapStoreObjectCount() {
		if (LOG.isInfoEnabled()) {
			LOG.info("本地缓存[HashMap]不支持该项操作!");
		}

		return 0;
	}

}

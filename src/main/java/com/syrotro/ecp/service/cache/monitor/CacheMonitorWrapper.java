/*
 * Puts an on/off switch in front of a base cache monitor. While statistics are disabled, reads and
 * clears go to a shared no-op monitor; once enabled, they reach the delegate. setStatisticsEnabled
 * keeps the wrapper's flag and the delegate's flag in step.
 */
package com.syrotro.ecp.service.cache.monitor;

import com.syrotro.ecp.service.cache.IBaseCacheMonitor;

import java.util.concurrent.atomic.AtomicBoolean;

public class CacheMonitorWrapper implements IBaseCacheMonitor {
	
	private IBaseCacheMonitor monitorDegelate;
	
	/**
	 * Shared by every wrapper; the empty monitor holds no fields.
	 */
	private static final IBaseCacheMonitor NON_MONITOR = new EmptyCacheMonitorImpl();
	
	//AtomicBoolean原子化操作
	private AtomicBoolean enabledStatistics;
	
	/**
	 * 构造方法
	 * @param monitor
	 */
	public CacheMonitorWrapper(IBaseCacheMonitor monitor)
	{
		this.monitorDegelate = monitor;
		this.enabledStatistics = new AtomicBoolean(false);
	}
	
		
	/**
	 * 返回真实监视器，如果未启用统计，则返回空监视器，进行空操作，不记录监视统计信息
	 */
	private IBaseCacheMonitor getRealMonitor()
	{
		
		// While disabled, getters return the empty monitor's defaults instead of the delegate's
		// counters, and clearStatistics leaves the delegate untouched, so values collected earlier
		// show again when statistics are re-enabled.
		return enabledStatistics.get() ? monitorDegelate : NON_MONITOR;
	}
	@Override
	public void clearStatistics() {
		getRealMonitor().clearStatistics();
	}

	/**
	 * 获得缓存的平均获取数据时间
	 * @return 平均获取时间
	 */
	@Override
	public float getAverageGetTime() {
		return getRealMonitor().getAverageGetTime();
	}

	/**
	 * 获得缓存命中数(缓存查询成功的次数)
	 * @return 命中数
	 */
	@Override
	public long getCacheHits() {
		return getRealMonitor().getCacheHits();
	}

	/**
	 * 获得缓存失效数(缓存查询失败的次数)
	 * @return 失效数
	 */
	@Override
	public long getCacheMisses() {
		return getRealMonitor().getCacheMisses();
	}

	/**
	 * 获得put次数
	 * @return put次数
	 */
	@Override
	public long getPutCount() {
		return getRealMonitor().getPutCount();
	}

	/**
	 * 获得update次数
	 * @return update次数
	 */

	@Override
	public long getUpdateCount() {
		return getRealMonitor().getUpdateCount();
	}

	/**
	 * 获得remove次数
	 * @return remove次数
	 */
	@Override
	public long getRemovedCount() {
		return getRealMonitor().getRemovedCount();
	}

	/**
	 * 设置是否启动缓存统计，容许在运行时动态地将statisticsEnabled更改为true/false
	 */
	@Override
	public void setStatisticsEnabled(boolean newenabledStatistics) {
		// The wrapper flag is set first and the same value is then passed on, so the wrapper and
		// the delegate gate on one setting.
		this.enabledStatistics.set(newenabledStatistics);
		monitorDegelate.setStatisticsEnabled(newenabledStatistics);
	}

	/**
	 * 缓存统计是否启动
	 * @return 是否
	 */
	@Override
	public boolean isStatisticsEnabled() {
		// Reports the wrapper's own flag, not the delegate's.
		return this.enabledStatistics.get();
	}


	/**
	 * 获得缓存中对象的数量，缓存对象应计入磁盘存储器和内存存储器中的对象之和。
	 */
	@Override
	public long getObjectCount() {
		return getRealMonitor().getObjectCount();
	}

}

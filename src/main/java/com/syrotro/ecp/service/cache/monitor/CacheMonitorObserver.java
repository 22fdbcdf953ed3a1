/*
 * Turns cache operation events from an Observable into one counter increment each on the wrapped
 * operate monitor.
 */
package com.syrotro.ecp.service.cache.monitor;

import com.syrotro.ecp.service.cache.IOperateCacheMonitor;

import java.util.Observable;
import java.util.Observer;

/**
 * 缓存监控器观察者
 */
public class CacheMonitorObserver implements Observer {

	
	private IOperateCacheMonitor realMonitor;
	
	/**
	 * 构造方法
	 * @param newrealMonitor
	 */
	public CacheMonitorObserver(IOperateCacheMonitor newrealMonitor)
	{
		this.realMonitor = newrealMonitor;
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// arg must be a CacheOperationEntity: another type throws ClassCastException, and null
		// throws NullPointerException on the next line.
		CacheOperationEntity entity = (CacheOperationEntity)arg;
		CacheOperationEnum operationEnum = entity.getOperationEnum();
		// Each operation type bumps its own counter and any other value is ignored; whether the
		// count changes depends on the monitor's statistics flag.
		if(operationEnum == CacheOperationEnum.get)
		{
			this.realMonitor.incrementCacheHits();
		}
		else if(operationEnum == CacheOperationEnum.getMiss)
		{
			this.realMonitor.incrementCacheMisses();
		}
		else if(operationEnum == CacheOperationEnum.put)
		{
			this.realMonitor.incrementPutCount();
		}
		else if(operationEnum == CacheOperationEnum.remove)
		{
			this.realMonitor.incrementRemovedCount();
		}
		else if(operationEnum == CacheOperationEnum.update)
		{
			this.realMonitor.incrementUpdateCount();
		}

	}

}

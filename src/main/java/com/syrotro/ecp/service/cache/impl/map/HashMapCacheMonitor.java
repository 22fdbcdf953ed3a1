/*
 * Adds nothing to OperateCacheMonitor; it is the monitor type the map caches create.
 */
package com.syrotro.ecp.service.cache.impl.map;

import com.syrotro.ecp.service.cache.monitor.OperateCacheMonitor;

public class HashMapCacheMonitor extends OperateCacheMonitor{

}

/*
 * Cloud cache monitor that adds nothing and inherits all of its behaviour from
 * OperateCacheMonitor.
 */
package com.syrotro.ecp.service.cache.impl.cloudcache;

import com.syrotro.ecp.service.cache.monitor.OperateCacheMonitor;

public class CloudCacheMonitor extends OperateCacheMonitor {

}

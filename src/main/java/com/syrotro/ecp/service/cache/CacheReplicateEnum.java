package com.syrotro.ecp.service.cache;

import java.io.Serializable;

/**
 * <pre>
 * 缓存服务复制方式
 * 		JMS	通过JMS方式采用事务方式进行更新
 * 		RMI	通过RMI方式采用组播方式发送缓存更新消息
 * 		JGROUPS	通过JGROUPS方式采用组播方式发送缓存更新消息
 * </pre>
 */
public enum CacheReplicateEnum implements Serializable {
	/**
	 * RMI.name() is the CACHE_CLUSTER_TYPE default, so renaming RMI changes that value.
	 */
	JMS, RMI, JGROUPS;
}

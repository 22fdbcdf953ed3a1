/*
 * Template for balancers. select returns null for a null or empty list and returns a lone node
 * directly, then defers to the subclass's doSelect for real choices.
 */
package com.syrotro.ecp.core.mapp.balance;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.framework.cons.ServerProps;

import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * 抽象负载均衡器
 */
public abstract class AbstractBalance implements Balance {
	
	/**
	 * 根据负载均衡策略，最终选出服务器节点
	 */
	@Override
	public ServerInfo select(List<ServerInfo> invokers) {
		if (CollectionUtils.isEmpty(invokers)) {
			return null;
		}
		
		// When necp.debug.mode is "true", even a one-node list goes to doSelect, so subclass logic
		// such as ClientIpFirstBalance's fixed routes still applies.
		if ("true".equals(ServerProps.getProperty("necp.debug.mode"))) {
			return doSelect(invokers);
		}
		
		if (invokers.size() == 1) {
			return invokers.get(0);
		}
		return doSelect(invokers);
	}
	
	/**
	 * 抽离抽象方法，让子类自己实现具体的负载均衡策略
	 * @param invokers
	 * @return
	 */
	protected abstract ServerInfo doSelect(List<ServerInfo> invokers);
}

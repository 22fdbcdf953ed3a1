package com.syrotro.ecp.core.mapp.balance;

import com.syrotro.ecp.core.mapp.ServerInfo;

import java.util.List;

/**
 * 负载均衡算法选择接口
 */
public interface Balance {
	/**
	 * 根据负载均衡策略，最终选出服务器节点
	 * @param invokers
	 * @return
	 */
	ServerInfo select(List<ServerInfo> invokers);
}

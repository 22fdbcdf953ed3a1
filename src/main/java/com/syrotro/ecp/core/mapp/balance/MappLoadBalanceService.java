/*
 * Static entry point to load balancing. Callers fetch a node list from Mapp by vipAddress,
 * optionally narrowed by gray version and orgCode, and the factory's current balancer picks one
 * node. Outcomes are fed back through recordRequestResult, and unavailable nodes are revived with
 * resetHealth.
 */
package com.syrotro.ecp.core.mapp.balance;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.service.Mapp;
import com.syrotro.ecp.framework.cons.ServerProps;

import java.util.List;

/**
 * 负载均衡服务门面
 */
public class MappLoadBalanceService {

	/**
	 * 记录服务调用，用于负载均衡参考
	 * @param serverInfo
	 * @param success
	 * @param requestTime
	 */
	public static void recordRequestResult(ServerInfo serverInfo, boolean success, long requestTime) {
		Balance balance = BalanceFactory.getInstance();
		// Only MappBestBalance and its subclass ClientIpFirstBalance keep health data, so under
		// the random or robin strategy the result is dropped. Health state is static, so recording
		// through any instance affects all.
		if (balance instanceof MappBestBalance) {
			MappBestBalance b = (MappBestBalance) balance;
			b.recordRequestResult(serverInfo, success, requestTime);
		}
	}
	
	/**
	 * 恢复不可用节点的健康分值
	 * @param nodes
	 */
	public static void resetHealth(List<ServerInfo> nodes) {
		Balance balance = BalanceFactory.getInstance();
		if (balance instanceof MappBestBalance) {
			MappBestBalance b = (MappBestBalance) balance;
			b.resetHealth(nodes);
		}
	}
	
	
	/**
	 * 根据负载均衡策略，获取同构服务节点集合上面合适的一个节点返回
	 * 
	 * @param vipAddress
	 * @return
	 */
	public static ServerInfo getBetterServer(String vipAddress) {
		return getBetterServer(vipAddress,null);
	}
	
	/**
	 * 根据负载均衡策略，获取指定灰度版本下同构服务节点集合上面合适的一个节点返回
	 * 
	 * @param vipAddress
	 * @param grayVersion
	 * @return
	 */
	public static ServerInfo getBetterServer(String vipAddress,String grayVersion) {
		// An empty or null list from Mapp yields null.
		List<ServerInfo> list = Mapp.INSTANCE.getServerInfos(vipAddress,grayVersion);
		if (list != null && !list.isEmpty()) {
			//如果是调试模式，直接交给负载均衡器选择
			if ("true".equals(ServerProps.getProperty("necp.debug.mode"))) {
				Balance balance = BalanceFactory.getInstance();
				return balance.select(list);
			}
			
			int size = list.size();
			// 只有一个元素，直接返回
			if (size == 1) {
				return list.get(0);
			}
			// 否则，负载均衡
			Balance balance = BalanceFactory.getInstance();
			return balance.select(list);
		}
		return null;
	}
	
	/**
	 * 根据负载均衡策略，获取指定灰度版本、组织下同构服务节点集合上面合适的一个节点返回
	 * 
	 * @param vipAddress
	 * @param grayVersion
	 * @param orgCode
	 * @return
	 */
	public static ServerInfo getBetterServer(String vipAddress, String grayVersion, String orgCode) {
		// Same flow as the two-argument overload, with the list also narrowed by orgCode.
		List<ServerInfo> list = Mapp.INSTANCE.getServerInfos(vipAddress, grayVersion, orgCode);
		if (list != null && !list.isEmpty()) {
			//如果是调试模式，直接交给负载均衡器选择
			if ("true".equals(ServerProps.getProperty("necp.debug.mode"))) {
				Balance balance = BalanceFactory.getInstance();
				return balance.select(list);
			}
			
			int size = list.size();
			// 只有一个元素，直接返回
			if (size == 1) {
				return list.get(0);
			}
			// 否则，负载均衡
			Balance balance = BalanceFactory.getInstance();
			return balance.select(list);
		}
		return null;
	}
}

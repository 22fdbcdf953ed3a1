/*
 * Picks a node uniformly at random through the singleton INSTANCE. AbstractBalance.select has
 * already rejected empty lists, so nextInt always gets a positive bound.
 */
package com.syrotro.ecp.core.mapp.balance;

import com.syrotro.ecp.core.mapp.ServerInfo;

import java.util.List;
import java.util.Random;

/**
 * 随机负载均衡器
 * 
 */
public class RandomBalance extends AbstractBalance {
	
	public static RandomBalance INSTANCE = new RandomBalance();
	
    private RandomBalance(){
    	
    }

    private final Random random = new Random();

	/**
	 * 根据负载均衡策略，选出服务器节点
	 */
	protected ServerInfo doSelect(List<ServerInfo> invokers) {
		int length = invokers.size(); // 总个数
		return invokers.get(random.nextInt(length));
	}

}

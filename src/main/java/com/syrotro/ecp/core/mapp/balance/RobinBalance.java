/*
 * Round-robin balancer that walks a list by a shared, ever-increasing counter modulo its size.
 */
package com.syrotro.ecp.core.mapp.balance;

import com.syrotro.ecp.core.mapp.ServerInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 轮询负载均衡
 * 
 */
public class RobinBalance extends AbstractBalance {
	
	//计数器,用于记录轮询调用次数
    private final AtomicInteger sequence = new AtomicInteger();
    public static final RobinBalance INSTANCE = new RobinBalance();

    private RobinBalance(){
    	
    }

	@Override
	protected ServerInfo doSelect(List<ServerInfo> invokers) {
		int length = invokers.size(); // 总个数
		return invokers.get(getPositiveSequence() % length);
	}
	
    private int getPositiveSequence() {
        for (;;) {
            int current = sequence.get();
            // Wrapping to 0 at Integer.MAX_VALUE keeps the index non-negative. For example, value
            // 7 over 3 nodes picks index 1. One counter serves all lists, so cycling is not per
            // service.
            int next = current >= Integer.MAX_VALUE ? 0 : current + 1;
            if (sequence.compareAndSet(current, next))
                return current;
        }
    }
	
}

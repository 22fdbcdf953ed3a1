/*
 * Maps the system property mapp.balance.type ("random", "robin" or "client_ip_first",
 * case-insensitive) to a shared singleton balancer. The property is reread on every call.
 */
package com.syrotro.ecp.core.mapp.balance;

/**
 * 负载均衡器工厂类
 * 
 */
public class BalanceFactory {
	
    public static Balance getInstance() {
        if ("random".equalsIgnoreCase(System.getProperty("mapp.balance.type"))) {
            return RandomBalance.INSTANCE;
        }
        if ("robin".equalsIgnoreCase(System.getProperty("mapp.balance.type"))) {
            return RobinBalance.INSTANCE;
        }
        if ("client_ip_first".equalsIgnoreCase(System.getProperty("mapp.balance.type"))) {
            return ClientIpFirstBalance.INSTANCE;
        }
        // A missing or unknown value falls back to the health-weighted MappBestBalance.
        return MappBestBalance.INSTANCE;
    }

}

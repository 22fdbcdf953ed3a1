/*
 * Chooses a node in three stages. It first tries a fixed route from mapp.fix.router, then a node
 * whose IP equals the current client IP from TokenHolder, then MappBestBalance's health-weighted
 * pick over nodes not in debug mode. A fixed route for the list's vipAddress wins over everything
 * else, and an "ALL" route serves any other vipAddress. The route table is a static map shared by
 * all callers, filled and read under the class lock.
 */
package com.syrotro.ecp.core.mapp.balance;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.token.TokenHolder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端IP优先路由策略
 *
 */
public class ClientIpFirstBalance extends MappBestBalance {
    private static final Logger logger = LoggerFactory.getLogger(ClientIpFirstBalance.class);
    private static final String ALL_VIPADDRESS = "ALL";
    public static ClientIpFirstBalance INSTANCE = new ClientIpFirstBalance();
    /**
     * Keyed by the first field of each route entry. Once non-empty it is never refilled, so later
     * changes to mapp.fix.router do not reach this map.
     */
    public static Map<String, ServerInfo> serverInfoMap = new HashMap<String, ServerInfo>();
    @Override
    protected ServerInfo doSelect(List<ServerInfo> invokers) {
        if(invokers == null || invokers.isEmpty()) {
            return null;
        }
        // The first node's vipAddress is used as the service name for the fixed-route lookup.
        String currentVipaddress = invokers.get(0).getVipAddress();
        String fixRouter = ServerProps.getProperty("mapp.fix.router", null);
        if(StringUtils.isNotBlank(fixRouter)) {
            synchronized (ClientIpFirstBalance.class) {
            // 为服务端配置固定路由信息，多条以";"分隔
            // "(vipAddress),(ipAddress),(port),(contextPath)" 形式
            //找到VIPAddress  即可
            if(serverInfoMap.isEmpty()) {
                // Example: "svcA,hostA,8080,/a;ALL,hostB,9090,/b" gives two entries. A value
                // without ';' is not parsed, entries without ',' are skipped, and an entry needs
                // four fields or indexing or Integer.valueOf throws.
                String[] fixRouterArry = fixRouter.contains(";") ? fixRouter.split(";") : null;
                if(fixRouterArry != null) {
                    for(int i=0;i<fixRouterArry.length;i++) {
                        String[] fixRouterTmp = fixRouterArry[i].contains(",") ? fixRouterArry[i].split(",") : null;
                        if(fixRouterTmp != null) {
                            ServerInfo serverInfo = new ServerInfo();
                            String vipAddress = fixRouterTmp[0] ;
                            String ipAddress = fixRouterTmp[1] ;
                            int port = Integer.valueOf(fixRouterTmp[2]);
                            String contextPath = fixRouterTmp[3] ;
                            serverInfo.setVipAddress(vipAddress);
                            serverInfo.setIpAddress(ipAddress);
                            serverInfo.setPort(port);
                            serverInfo.setContextPath(contextPath);
                            serverInfoMap.put(fixRouterTmp[0], serverInfo);
                        }
                    }
                }
            }
            if(serverInfoMap.containsKey(currentVipaddress)) {
                return serverInfoMap.get(currentVipaddress);
            } else if(serverInfoMap.containsKey(ALL_VIPADDRESS)){
                //找不到vipAddress 并且定义了All
                ServerInfo allServerInfo = serverInfoMap.get(ALL_VIPADDRESS);
                // A new node is built so the result carries the caller's vipAddress while the
                // shared ALL entry stays unchanged.
                ServerInfo serverInfo = new ServerInfo();
                serverInfo.setContextPath(allServerInfo.getContextPath());
                serverInfo.setVipAddress(currentVipaddress);
                serverInfo.setIpAddress(allServerInfo.getIpAddress());
                serverInfo.setPort(allServerInfo.getPort());
                return serverInfo;
            }
            }
        }
        // Reached when no fixed route applies. A single node is returned as is, even if it is in
        // debug mode.
        int size = invokers.size();
        if (size == 1) {
            return invokers.get(0);
        }
        // 服务节点IP与客户端IP相同时，优先路由到该节点
        String ip = TokenHolder.INSTANCE.getClientIP();
        logger.info("当前客户端IP：" + ip);
        for (ServerInfo serverInfo : invokers) {
            // Matching is case-insensitive and the first matching node wins. A null client IP
            // matches nothing.
            if (serverInfo.getIpAddress().equalsIgnoreCase(ip)) {
                logger.info("当前服务:[" + serverInfo.getVipAddress() + "]匹配中客户端IP：" + ip);
                return serverInfo;
            }
        }
        // 如果匹配不到客户端IP，则走MappBestBalance的负载均衡
        //去掉需要调试模式的 多服务路由。
        List<ServerInfo> nodebugServerInfo = new LinkedList<ServerInfo>();
        // Debug-mode nodes are dropped only after the client-IP match, so a debug node still
        // receives requests coming from its own IP.
        for (ServerInfo serverInfo : invokers) {
            if(!serverInfo.isDebugMode()) {
                nodebugServerInfo.add(serverInfo);
            }else {
                logger.info("当前服务:[" + serverInfo.getVipAddress() + "],[ip:" 
            + serverInfo.getIpAddress() +",port:" + serverInfo.getPort()+"]为调试模式，不参与路由分发!");
            }
        }
        // If every node is in debug mode the filtered list is empty and MappBestBalance.doSelect
        // returns null.
        return super.doSelect(nodebugServerInfo);
    }
}

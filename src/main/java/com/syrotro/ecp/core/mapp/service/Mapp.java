/*
 * Contract for the microservice registry: start, stop and init the service, and look up one or all
 * instances of a service, optionally narrowed by group and cluster.
 */
package com.syrotro.ecp.core.mapp.service;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.model.CommonServiceInfo;

import java.util.List;

public interface Mapp {
    /**
     * Resolved once when the interface is initialised, so every user sees the same object; it is
     * null when MappServiceFactory finds no matching implementation.
     */
    Mapp INSTANCE = MappServiceFactory.getMappService();
    /**
     * description: 开启微应用服务
     */
    void start();

    /**
     * description: 停止微应用服务
     */
    void stop();

    /**
     * description: 初始化Mapp
     */
    void init();

    /**
     * description: 获取微服务
     */
    ServerInfo getServerInfo(String serviceName);

    /**
     * description: 获取特定分组下的微服务
     */
    ServerInfo getServerInfo(String serviceName, String groupName);

    /**
     * description: 获取微服务的所有实例列表
     */
    List<ServerInfo> getServerInfos(String serviceName);

    /**
     * description: 获取分组下微服务的所有实例列表
     */
    List<ServerInfo> getServerInfos(String serviceName, String groupName);

    /**
     * description: 获取集群下微服务
     */
    ServerInfo getServerInfo(String serviceName, String groupName, String clusterName);

    /**
     * description: 获取单个或多个集群的微服务的所有实例列表
     */
    List<ServerInfo> getServerInfos(String serviceName, String groupName, String clusterName);

    List<CommonServiceInfo> getAllInstance();
}

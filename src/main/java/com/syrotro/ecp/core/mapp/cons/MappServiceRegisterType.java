package com.syrotro.ecp.core.mapp.cons;

/**
 * 注册服务中心的类型
 */
public enum  MappServiceRegisterType {
    /**
     * Eureka 注册服务中心
     */
    eureka,
    /**
     * edas 注册服务中心
     */
    edas,
    /**
     * nacos 注册服务中心
     */
    nacos,
    /**
     * gd 网关
     */
    gd,
    /**
     * consul 注册服务中心
     */
    consul,
    /**
     * tsf 注册服务中心
     */
    tsf,
    /**
     * cse 注册服务中心
     */
    cse,
    /**
     * other 其他注册服务中心
     */
    other,
    /**
     * dap 多租户部署
     */
    dap
}

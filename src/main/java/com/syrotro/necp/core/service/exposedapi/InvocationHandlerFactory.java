package com.syrotro.necp.core.service.exposedapi;

/**
 * 用来创建一个动态代理类
 */
interface InvocationHandlerFactory {

    <T> T create(String baseUrl, Class<T> client);
}

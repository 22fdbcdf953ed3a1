package com.syrotro.ecp.core.framework.service;

/**
 * 对外提供服务的顶层接口
 */
public interface IRemoteService {
}

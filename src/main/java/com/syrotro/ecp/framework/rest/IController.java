package com.syrotro.ecp.framework.rest;

/**
 * 平台标识类,控制器类实现这个接口将会被Component平台认为是提供Rest服务的
 * 
 *
 */
public interface IController {

}

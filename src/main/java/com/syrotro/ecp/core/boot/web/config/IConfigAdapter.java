package com.syrotro.ecp.core.boot.web.config;

/**
 * 
 * 
 * 配置中心适配器接口定义
 * 
 */
public interface IConfigAdapter {

	/**
	 * 根据配置中心实例化适配器, 并设置系统参数。
	 *
	 */
	public void configStart();

	/**
	 * Marks the config centre as started.
	 */
	public void complete();
}

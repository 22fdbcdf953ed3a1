/*
 * Serializable holder pairing an application name with the Properties that describe it, for Eureka
 * lookups; the setters store the given references unchanged and both fields stay null until set.
 */
package com.syrotro.ecp.core.mapp.eureka;

import java.io.Serializable;
import java.util.Properties;

/**
 * 各应用的信息，供Eureka查询使用
 */

public class MappInfo implements Serializable{
	private static final long serialVersionUID = 3576994786695722106L;
	/**
	 * 应用名称
	 */
    private String appName;

    /**
     * 应用属性
     */
    private Properties props;

    /**
     * 应用名称
     * @return
     */
	public String getAppName() {
		return appName;
	}

	/**
	 * 设置应用名称
	 * @param appName
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 应用属性
	 * @return
	 */
	public Properties getProps() {
		return props;
	}

	/**
	 * 设置应用属性
	 * @param props
	 */
	public void setProps(Properties props) {
		this.props = props;
	}

}

package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

/**
 * 功能：数据模型事件处理器
 *
 */
public final class DataModelEventer {
    /**
     * Static because every hook here is static and the private constructor prevents instances.
     */
    private static final IEcpLog LOG = EcpLogFactory.getLog(DataModelEventer.class);

    /**
     * 私有构造函数
     */
	private DataModelEventer() {
	}

    /**
     * 功能：设置某个属性的值之前事件
     *
     * @param object
     *            要执行事件的对象
     * @param attrName
     *            属性名称
     * @param newValue
     *            要设置的值
     */
    public static void beforeSetValue(Object object, String attrName, Object newValue) {
	}

	/**
     * 功能：获取某个属性的值之前事件
     *
     * @param object
     *            要执行事件的对象
     * @param attrName
     *            属性名
     */
    public static void beforeGetValue(Object object, String attrName) {
    	// TODO 属性监听
	}

    /**
     * 功能：设置某个属性的值之后事件
     *
     * @param object
     *            要执行事件的对象
     * @param attrName
     *            属性名称
     * @param oldValue
     *            设置之前的值
     */
    public static void afterSetValue(Object object, String attrName, Object oldValue) {
	}
}

/*
 * Kinds of extension point (OSGI, annotation and configuration file), each with a display caption.
 */
package com.syrotro.ecp.core.framework.types;

/**
 *
 * @Title: ExtensionPointType.java
 */
public enum ExtensionPointType {
    /**
     * OSGI扩展点
     */
    OSGIExtension ,
    /**
     * 注解扩展
     */
    TopicExtension ,
    /**
     * 配置文件扩展
     */
    ConfigFileExtension;

    public static final String[] CAPTIONS;

    static {
    	// Captions are indexed by ordinal, so the array size must grow with each added constant.
    	CAPTIONS = new String[3];
    	CAPTIONS[OSGIExtension.ordinal()] = "OSGI扩展点";
        CAPTIONS[TopicExtension.ordinal()] = "注解扩展";
        CAPTIONS[ConfigFileExtension.ordinal()] = "配置文件扩展";
    }
}

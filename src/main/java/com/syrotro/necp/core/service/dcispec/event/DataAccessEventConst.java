package com.syrotro.necp.core.service.dcispec.event;

/**
 * <p>描述: 事件类型常量</p>
 *
 */
public class DataAccessEventConst {
    /**
     * 前缀事件类型的定义
     */
    public static final String DATAACCESS_EVENT_PREFIX = "necp.dataaccess";
    
    /**
     * 访问前事件
     */
    public static final String BEFORE_EVENT_PREFIX = "before." + DATAACCESS_EVENT_PREFIX;
  
    /**
     * 访问后事件
     */
    public static final String AFTER_EVENT_PREFIX = "after.necp.dataacess"; 

    /**
     * 所有类型
     */
    public static final String ALL_CLASSID = "*";
    
    /**
     * 所有类型
     */
    public static final String ALL_TYPEID = "*";
}

package com.syrotro.ecp.core.framework.model;

/**
 * 动态模型
 * 
 * 
 */
public interface IDynamicModel extends IDataModel {
    /**
     * 获取属性值
     * 
     * @param propertyId
     *            属性标识
     * @return 属性值
     */
    <T> T get(String propertyId);
    
    /**
     * 设置属性值
     * @param propertyId 属性标识
     * @param value 属性值
     */
    <T> void set(String propertyId,T value);
}

package com.syrotro.ecp.core.framework.model;

/**
 * 描述:动态数据模型转型类型不匹配事件<br/>
 * <br/>
 * <br/>
 * 
 * 
 */
public interface IDataModelCastTypeNotMatchEvent {

    /**
     * 转型事件
     * 
     * @param value
     *            属性值
     * @param propertyName
     *            属性名
     * @param clazz
     *            类型
     * @return 转型后的值
     */
    <T> T castTo(Object value, String propertyName, Class<T> clazz);
}

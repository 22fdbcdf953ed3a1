package com.syrotro.ecp.core.framework.model;

import java.util.Iterator;
import java.util.Map;

/**
 * 业务实体属性访问接口,通过该接口可以按属性编号来访问属性字段
 */
public interface IDynamicEntityVO {
    /**
     * 设置VO属性值
     * 
     * @param propertyId
     *            属性标识
     * @param value
     *            属性值
     */
    void set(String propertyId, Object value);

    /**
     * 属性变更值 属性标识 属性值
     * 
     * @return 属性变更值 属性标识 属性值
     */
    Iterator<Map.Entry<String, Object>> iteratorProperties();

    /**
     * 获取VO实例属性值
     * 
     * @param propertyId
     *            实例号
     * @return 获取VO实例属性值
     */
    Object get(String propertyId);

    /**
     * @param name
     *            设置类型ID
     */
    void setEntityName(String name);

}

package com.syrotro.ecp.core.framework.model;

import java.util.Date;

/**
 * <PRE>
 * 描述: 带过程锚定值对象接口定义
 * 
 * </PRE>
 */
public interface IOrbitValueObject extends IDataModel {
    /**
     * 获取创建人所属部门
     * 
     * @return 所属部门
     */
    String getCreateUnit();
    /**
     * 设置创建人所属部门
     * @param createUnit 所属部门
     */
    void setCreateUnit(String createUnit);

    /**
     * 获取创建人
     * 
     * @return 创建人
     */
    String getCreator();
    /**
     * 设置创建人
     * @param creator 创建人
     */
    void setCreator(String creator);

    /**
     * 获取创建时间
     * 
     * @return 创建时间
     */
    Date getCreateTime();
    /**
     * 设置创建时间
     * @param createTime 创建时间
     */
    void setCreateTime(Date createTime);

    /**
     * 获取最后更新人
     * 
     * @return 最后更新人
     */
    String getLastUpdater();
    /**
     * 设置最后更新人
     * @param lastUpdater 最后更新人
     */
    void setLastUpdater(String lastUpdater);

    /**
     * 获取最后更新时间
     * 
     * @return 最后更新时间
     */
    Date getLastUpdateTime();
    /**
     * 设置最后更新时间
     * @param lastUpdateTime 最后更新时间
     */
    void setLastUpdateTime(Date lastUpdateTime);

}

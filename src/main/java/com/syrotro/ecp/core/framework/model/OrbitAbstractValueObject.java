package com.syrotro.ecp.core.framework.model;

import java.util.Date;

/**
 * <PRE>
 * 描述:过程锚定模型抽象类
 * </PRE>
 */
public class OrbitAbstractValueObject extends AbstractValueObject implements IOrbitValueObject {
    /**
     * None of the five audit values is filled automatically here. They stay null until a caller
     * sets them.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 创建人所属单位
     */
    private String createUnit;

    /**
     * 创建人
     */
    private String creator;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 最后更新人
     */
    private String lastUpdater;

    /**
     * 最后更新时间
     */
    private Date lastUpdateTime;

    /**
     * 获取createUnit
     * 
     * @return 所属部门gid
     */
    public String getCreateUnit() {
        return createUnit;
    }

    /**
     * 设置createUnit
     * 
     * @param newCreateUnit
     *            所属部门gid
     */
    public void setCreateUnit(String newCreateUnit) {
        // Holds the unit as a gid String, not as a unit object.
        this.createUnit = newCreateUnit;
    }

    /**
     * 获取creator
     * 
     * @return 所属人 creator
     */
    public String getCreator() {
        return creator;
    }

    /**
     * 设置creator
     * 
     * @param newCreator
     *            所属人 creator
     */
    public void setCreator(String newCreator) {
        this.creator = newCreator;
    }

    /**
     * 获取createTime
     * 
     * @return 创建时间createTime
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * 设置createTime
     * 
     * @param newCreateTime
     *            创建时间createTime
     */
    public void setCreateTime(Date newCreateTime) {
        // Stores the caller's Date reference as is. Mutating that Date afterwards also changes
        // this object's createTime.
        this.createTime = newCreateTime;
    }

    /**
     * 获取lastUpdater
     * 
     * @return 最后更新人lastUpdater
     */
    public String getLastUpdater() {
        return lastUpdater;
    }

    /**
     * 设置lastUpdater
     * 
     * @param newLastUpdater
     *            最后更新人lastUpdater
     */
    public void setLastUpdater(String newLastUpdater) {
        this.lastUpdater = newLastUpdater;
    }

    /**
     * 获取lastUpdateTime
     * 
     * @return 最后更新时间lastUpdateTime
     */
    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * 设置最后更新时间
     * 
     * @param newLastUpdateTime
     *            最后更新时间lastUpdateTime
     */
    public void setLastUpdateTime(Date newLastUpdateTime) {
        // Nothing here checks that lastUpdateTime is not earlier than createTime.
        this.lastUpdateTime = newLastUpdateTime;
    }

}

package com.syrotro.ecp.core.framework.model;

import java.util.Date;

/**
 * <p>
 * 描述: 描述过程的实体对象 <br/>
 * <br/>
 * 
 * @param <GidType>
 *            GID类型
 */
public class OrbitEntityData<GidType> extends EntityValueObject<GidType> implements IOrbitValueObject {
    /**
     * 序列化字段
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
     * 获取创建人所属单位
     * 
     * @return 所属单位
     */
    public String getCreateUnit() {
        return createUnit;
    }

    /**
     * 
     * 设置创建人所属单位
     * 
     * @param newcreateUnit
     *            next value of attribute.
     */
    public void setCreateUnit(String newcreateUnit) {
        // classId and typeId come from EntityValueObject and gid from IdentifyData, so an instance
        // carries identity plus these audit fields. Each value is stored as given, and null clears
        // it.
        this.createUnit = newcreateUnit;
    }

    /**
     * 获取创建人
     * 
     * @return 创建人
     */
    public String getCreator() {
        return creator;
    }

    /**
     * 
     * 设置创建人
     * 
     * @param newcreator
     *            next value of attribute.
     */
    public void setCreator(String newcreator) {
        this.creator = newcreator;
    }

    /**
     * 获取创建时间
     * 
     * @return 创建时间
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * 
     * 设置创建时间
     * 
     * @param newcreateTime
     *            next value of attribute.
     */
    public void setCreateTime(Date newcreateTime) {
        // Stores the caller's Date reference as is. Mutating that Date afterwards also changes
        // createTime here.
        this.createTime = newcreateTime;
    }

    /**
     * 获取 最后更新人
     * 
     * @return 最后更新人
     */
    public String getLastUpdater() {
        return lastUpdater;
    }

    /**
     * 
     * 设置最后更新人
     * 
     * @param newlastUpdater
     *            next value of attribute.
     */
    public void setLastUpdater(String newlastUpdater) {
        this.lastUpdater = newlastUpdater;
    }

    /**
     * 获取 最后更新时间
     * 
     * @return 最后更新人时间
     */
    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * 
     * 设置最后更新时间
     * 
     * @param newlastUpdateTime
     *            next value of attribute.
     */
    public void setLastUpdateTime(Date newlastUpdateTime) {
        // Not updated automatically and not checked against createTime; callers must set it
        // themselves.
        this.lastUpdateTime = newlastUpdateTime;
    }

}

/*
 * Adds to DynamicEntityValueObject the five audit properties that IOrbitValueObject declares:
 * creating unit, creator, creation time, last updater and last update time. Each getter returns
 * its own private field, and each setter overwrites that field without validation, so null is
 * stored as given and no value is derived from other state.
 */
package com.syrotro.ecp.core.framework.model;

import java.util.Date;

/**
 * <PRE>
 * 描述:动态实体过程锚定模型
 * 
 * </PRE>
 * 
 * @param <GidType>
 *            标识GID
 */
public class OrbitDynamicEntityValueObject<GidType> extends DynamicEntityValueObject<GidType> implements IOrbitValueObject {
    /**
     * Fixed at 1, so this version number stays the same when audit fields are added or removed.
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
     * {@inheritDoc}
     */
    @Override
    public String getCreateUnit() {
        return createUnit;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCreateUnit(String newCreateUnit) {
        this.createUnit = newCreateUnit;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCreator() {
        return creator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCreator(String newCreator) {
        this.creator = newCreator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCreateTime(Date newCreateTime) {
        // The Date is kept by reference, so changing the caller's Date object afterwards also
        // changes what getCreateTime returns.
        this.createTime = newCreateTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLastUpdater() {
        return lastUpdater;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLastUpdater(String newLastUpdater) {
        this.lastUpdater = newLastUpdater;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLastUpdateTime(Date newLastUpdateTime) {
        this.lastUpdateTime = newLastUpdateTime;
    }

}

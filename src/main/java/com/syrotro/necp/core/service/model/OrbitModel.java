/*
 * JPA mapped superclass that adds trail data to the owner model: creator and modifier as strings
 * of up to 128 characters, plus creation and last-change times, in columns S_CREATOR, S_MODIFIER,
 * S_CREATE_TIME and S_LAST_TIME. It inherits gid and ownerId from OwnerModel. Unlike the audit
 * models, it registers no entity listener and stores users as text, and only the setters shown
 * here write these fields.
 */
package com.syrotro.necp.core.service.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 轨迹模型类
 */
@MappedSuperclass
public class OrbitModel<ID extends Serializable> extends OwnerModel<ID> implements IOrbitModel {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /** 创建者. **/
    private String creator;

    /** 创建时间. **/
    private Date createTime;

    /** 修改者. **/
    private String modifier;

    /** The last time. */
    private Date lastTime;

    @Override
    @Column(name = "S_CREATOR", length = 128)
    public String getCreator() {
        return creator;
    }

    @Override
    public void setCreator(String newcreator) {
        creator = newcreator;
    }

    @Override
    @Column(name = "S_CREATE_TIME")
    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public void setCreateTime(Date newcreateTime) {
        createTime = newcreateTime;
    }

    @Override
    @Column(name = "S_MODIFIER", length = 128)
    public String getModifier() {
        return modifier;
    }

    @Override
    public void setModifier(String newModifier) {
        modifier = newModifier;
    }

    @Override
    @Column(name = "S_LAST_TIME")
    public Date getLastTime() {
        return lastTime;
    }

    @Override
    public void setLastTime(Date newlastTime) {
        lastTime = newlastTime;
    }

}

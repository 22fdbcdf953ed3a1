/*
 * JPA mapped superclass that combines the owner model with audit columns: creation and last-change
 * times plus integer creator and modifier ids. It attaches AuditEntityListener through
 * @EntityListeners. It declares its own private ownerId and overrides getOwnerId and setOwnerId,
 * so calls through those accessors reach this field instead of OwnerModel's copy. Under property
 * access, column OWNERID is read and written through these overriding getters and setters.
 */
package com.syrotro.necp.core.service.model;

import com.syrotro.ecp.framework.model.audit.AuditEntityListener;
import com.syrotro.ecp.framework.model.audit.IAuditModel;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;

/**
 * 所属标示模型类
 */
@MappedSuperclass
@EntityListeners({AuditEntityListener.class})
public class OwnerAuditModel<ID extends Serializable> extends OwnerModel<ID> implements IAuditModel {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    private String ownerId;
    
    /**
     * The created time.
     */
    private Date sCreateTime;

    /**
     * The update time.
     */
    private Date sLastTime;

    /**
     * The creator.
     */
    private int sCreator;

    /**
     * The modifier.
     */
    private int sModifier;

    
    @Column(name = "OWNERID", length = 36)
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String newownerId) {
        this.ownerId = newownerId;
    }
    
    @Override
    @Column(name = "S_CREATE_TIME")
    public Date getsCreateTime() {
        return sCreateTime;
    }

    @Override
    public void setsCreateTime(Date sCreateTime) {
        this.sCreateTime = sCreateTime;
    }

    @Override
    @Column(name = "S_LAST_TIME")
    public Date getsLastTime() {
        return sLastTime;
    }

    @Override
    public void setsLastTime(Date sLastTime) {
        this.sLastTime = sLastTime;
    }

    // Creator and modifier ids are primitive ints, so an unset value is 0 rather than null.
    @Override
    @Column(name = "S_CREATOR")
    public int getsCreator() {
        return sCreator;
    }

    @Override
    public void setsCreator(int sCreator) {
        this.sCreator = sCreator;
    }

    @Override
    @Column(name = "S_MODIFIER")
    public int getsModifier() {
        return sModifier;
    }

    @Override
    public void setsModifier(int sModifier) {
        this.sModifier = sModifier;
    }
}

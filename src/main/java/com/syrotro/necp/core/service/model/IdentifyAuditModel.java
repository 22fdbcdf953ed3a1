/*
 * JPA mapped superclass that extends the identifier model with audit data: creation time, last
 * update time, and integer creator and modifier ids in the S_CREATE_TIME, S_LAST_TIME, S_CREATOR
 * and S_MODIFIER columns. The @EntityListeners annotation attaches AuditEntityListener to every
 * entity that inherits from it. The mapping annotations sit on the getters, matching the @Id on
 * IdentifyModel.getGid, so JPA reads and writes these columns through the accessors.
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
 * 标示模型类
 */
@MappedSuperclass
@EntityListeners({AuditEntityListener.class})
public class IdentifyAuditModel<ID extends Serializable> extends IdentifyModel<ID> implements IAuditModel {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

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

    // Creator and modifier ids are primitive ints, so an audit user that was never set reads as 0,
    // not null.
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

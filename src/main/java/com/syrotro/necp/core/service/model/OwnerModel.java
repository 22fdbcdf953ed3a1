/*
 * JPA mapped superclass that adds a string owner id, in column OWNERID of length 36, beside the
 * inherited gid. OrbitModel and OwnerAuditModel build on it, and OwnerAuditModel overrides both
 * owner id accessors.
 */
package com.syrotro.necp.core.service.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 所属标示模型类
 */
@MappedSuperclass
public class OwnerModel<ID extends Serializable> extends IdentifyModel<ID> implements IOwnerModel<ID> {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    
    /** 分类ID(主键). **/
    private String ownerId;

    /**
     * 分类ID(主键).
     */
    @Column(name = "OWNERID", length = 36)
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String newownerId) {
        this.ownerId = newownerId;
    }
}

/*
 * JPA mapped superclass that adds an owner id of its own serializable type OID, in column OWNERID
 * of length 36, next to the gid inherited from IdentifyModel. The owner id type is independent of
 * the gid type.
 */
package com.syrotro.necp.core.service.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 所属标示模型类
 */
@MappedSuperclass
public class OwnerGidModel<ID extends Serializable, OID extends Serializable> extends IdentifyModel<ID> implements IOwnerGidModel<ID, OID> {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    
    /** 分类ID(主键). **/
    private OID ownerId;

    /**
     * 分类ID(主键).
     */
    @Column(name = "OWNERID", length = 36)
    public OID getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(OID newownerId) {
        this.ownerId = newownerId;
    }
}

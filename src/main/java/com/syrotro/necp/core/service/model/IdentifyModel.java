/*
 * JPA mapped superclass that gives inheriting entities a primary key gid of a chosen serializable
 * type, in column GID of length 36. Because @Id sits on the getter, the hierarchy uses property
 * access.
 */
package com.syrotro.necp.core.service.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 标示模型类
 */
@MappedSuperclass
public class IdentifyModel<ID extends Serializable> extends GeneralModel implements IIdentifyModel<ID> {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /** model主键. */
    private ID gid;

    /**
     * 模型主键.
     */
    @Column(name = "GID", length = 36)
    @Id
    public ID getGid() {
        return gid;
    }

    @Override
    public void setGid(ID newgid) {
        this.gid = newgid;
    }

}

/*
 * Plain holder of a typed identifier, a name and a name extension that fills the INameExtTransfer
 * contract plus a gid; neither the class nor its fields carry persistence mappings.
 */
package com.syrotro.necp.core.service.model;

import java.io.Serializable;

public class IdNameModel<ID extends Serializable> implements INameExtTransfer, Cloneable {
    // ID
    private ID gid;

    // name
    private String name;

    // nameExt
    private String nameExt;

    public IdNameModel() {
    }

    /**
     * Stores the three values as given, with no null checks; the no-argument constructor leaves
     * all three null.
     */
    public IdNameModel(ID newGid, String newName, String nameExt) {
        gid = newGid;
        name = newName;
        this.nameExt = nameExt;
    }

    /**
     * 主键
     */
    public ID getGid() {
        return gid;
    }

    /**
     * 主键
     */
    public void setGid(ID newgid) {
        gid = newgid;
    }

    /**
     * 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 名称
     */
    public void setName(String newName) {
        name = newName;
    }
    
    /**
     * 名称扩展信息
     */
    public String getNameExt() {
        return nameExt;
    }
    
    /**
     * 名称扩展信息
     */
    public void setNameExt(String newNameExt) {
        nameExt = newNameExt;
    }
}

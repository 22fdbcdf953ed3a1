package com.syrotro.necp.core.service.model;

import java.io.Serializable;

/**
 *有ID及分类ID的模型接口
 */
public interface IOwnerGidModel<ID extends Serializable, OID extends Serializable> extends IIdentifyModel<ID> {
    
    /** 分类ID(主键). **/
    public OID getOwnerId();
    
    /** 分类ID(主键). **/
    public void setOwnerId(OID newownerId);
}

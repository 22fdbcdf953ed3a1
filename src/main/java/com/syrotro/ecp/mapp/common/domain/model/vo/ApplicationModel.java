/*
 * A mapped superclass that adds an application id to GeneralModel. The annotated getter maps the
 * id to a 64-character appid column on every entity that extends it.
 */
package com.syrotro.ecp.mapp.common.domain.model.vo;

import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.necp.core.service.model.GeneralModel;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 带有应用ID的实体基类
 *
 */
@MappedSuperclass
public class ApplicationModel extends GeneralModel implements IPersistObject {

    private static final long serialVersionUID = 2742400404665406403L;

    // 应用ID
    private String appId;

    @Column(name = "appid", length = 64)
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appid) {
        this.appId = appid;
    }
}

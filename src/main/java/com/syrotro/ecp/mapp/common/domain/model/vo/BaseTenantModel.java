/*
 * Adds a tenant id, mapped to the 64-character OWNERID column, on top of the application id.
 * Subclassing entities therefore carry both columns that the tenant filter matches on.
 */
package com.syrotro.ecp.mapp.common.domain.model.vo;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 带有租户信息实体类
 *
 */
@MappedSuperclass
public class BaseTenantModel extends ApplicationModel {

    private static final long serialVersionUID = 1742400404665406403L;

    // 租户/平台id
	private String tenantId;
	

    @Column(name = "OWNERID", length = 64)
    public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}


}

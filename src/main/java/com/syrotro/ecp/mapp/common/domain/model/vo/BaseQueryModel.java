/*
 * Carries the tenant id and application id that a query is scoped to, as a mutable bean whose
 * fields both start null.
 */
package com.syrotro.ecp.mapp.common.domain.model.vo;

/**
 * Multi-tenant query parameters: the tenant and the application.
 */
public class BaseQueryModel {
	private String tenantId;
	private String appId;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}

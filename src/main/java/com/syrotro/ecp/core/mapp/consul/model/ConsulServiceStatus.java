package com.syrotro.ecp.core.mapp.consul.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One health check of a service, as Consul's GET /v1/health/checks/{service} lists it.
 */
public class ConsulServiceStatus {

	private String status;
	private String serviceID;

	@JSONField(name = "Status")
	public String getStatus() {
		return status;
	}

	@JSONField(name = "Status")
	public void setStatus(String status) {
		this.status = status;
	}

	@JSONField(name = "ServiceID")
	public String getServiceID() {
		return serviceID;
	}

	@JSONField(name = "ServiceID")
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}
}

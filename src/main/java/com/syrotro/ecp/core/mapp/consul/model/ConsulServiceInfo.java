/*
 * Plain bean that fastjson fills from one Consul catalog entry. The JSON keys are capitalized
 * (ServiceID, ServicePort and so on), so each accessor pair names its key and the lower-case Java
 * fields still map onto them.
 */
package com.syrotro.ecp.core.mapp.consul.model;

import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One instance of a service, as Consul's GET /v1/catalog/service/{service} lists it.
 */
public class ConsulServiceInfo {

	private String serviceID;
	private String serviceAddress;
	/**
	 * A primitive int, so an entry without ServicePort leaves it at 0.
	 */
	private int servicePort;
	/**
	 * Free-form string pairs; stays null when the JSON has no ServiceMeta key.
	 */
	private Map<String, String> serviceMeta;

	/**
	 * The same name sits on both getter and setter, so reading and writing JSON use one key.
	 */
	@JSONField(name = "ServiceID")
	public String getServiceID() {
		return serviceID;
	}

	@JSONField(name = "ServiceID")
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	@JSONField(name = "ServiceAddress")
	public String getServiceAddress() {
		return serviceAddress;
	}

	@JSONField(name = "ServiceAddress")
	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	@JSONField(name = "ServicePort")
	public int getServicePort() {
		return servicePort;
	}

	@JSONField(name = "ServicePort")
	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
	}

	@JSONField(name = "ServiceMeta")
	public Map<String, String> getServiceMeta() {
		return serviceMeta;
	}

	@JSONField(name = "ServiceMeta")
	public void setServiceMeta(Map<String, String> serviceMeta) {
		this.serviceMeta = serviceMeta;
	}
}

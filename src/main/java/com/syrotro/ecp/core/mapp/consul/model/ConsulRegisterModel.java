/*
 * Plain data holder that fastjson turns into Consul's service-registration JSON. Each getter and
 * setter carries a JSONField name, so the JSON uses Consul's capitalized keys such as ID and Port
 * instead of Java property names. Fields never set stay null, zero or false, and fastjson leaves
 * null fields out by default.
 */
package com.syrotro.ecp.core.mapp.consul.model;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The body of the Consul agent's PUT /v1/agent/service/register, in the field names Consul reads.
 */
public class ConsulRegisterModel {

	private String id;
	private String name;
	private String address;
	private int port;
	private boolean enableTagOverride;
	private List<String> tags;
	private Map<String, String> meta;
	/**
	 * The health-check definition is held as string pairs, so every check setting, such as an
	 * interval, has to be written as text.
	 */
	private Map<String, String> check;
	/**
	 * Integer values make the weights serialize as JSON numbers rather than strings.
	 */
	private Map<String, Integer> weights;

	/**
	 * Using the same name on the getter and the setter lets this model both write and parse the
	 * same JSON key.
	 */
	@JSONField(name = "ID")
	public String getID() {
		return id;
	}

	@JSONField(name = "ID")
	public void setID(String id) {
		this.id = id;
	}

	@JSONField(name = "Name")
	public String getName() {
		return name;
	}

	@JSONField(name = "Name")
	public void setName(String name) {
		this.name = name;
	}

	@JSONField(name = "Address")
	public String getAddress() {
		return address;
	}

	@JSONField(name = "Address")
	public void setAddress(String address) {
		this.address = address;
	}

	@JSONField(name = "Port")
	public int getPort() {
		return port;
	}

	@JSONField(name = "Port")
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * The getter is named getEnableTagOverride rather than isEnableTagOverride, and the JSONField
	 * name sets the key either way.
	 */
	@JSONField(name = "EnableTagOverride")
	public boolean getEnableTagOverride() {
		return enableTagOverride;
	}

	@JSONField(name = "EnableTagOverride")
	public void setEnableTagOverride(boolean enableTagOverride) {
		this.enableTagOverride = enableTagOverride;
	}

	@JSONField(name = "Tags")
	public List<String> getTags() {
		return tags;
	}

	@JSONField(name = "Tags")
	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	@JSONField(name = "Meta")
	public Map<String, String> getMeta() {
		return meta;
	}

	@JSONField(name = "Meta")
	public void setMeta(Map<String, String> meta) {
		this.meta = meta;
	}

	@JSONField(name = "Check")
	public Map<String, String> getCheck() {
		return check;
	}

	@JSONField(name = "Check")
	public void setCheck(Map<String, String> check) {
		this.check = check;
	}

	@JSONField(name = "Weights")
	public Map<String, Integer> getWeights() {
		return weights;
	}

	@JSONField(name = "Weights")
	public void setWeights(Map<String, Integer> weights) {
		this.weights = weights;
	}
}

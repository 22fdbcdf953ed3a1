/*
 * An abstract value object that keeps extension properties in its own HashMap, apart from its bean
 * fields, next to an entity name. The package-private addDynamicProperty stores the key as given,
 * so get finds such an entry only if its key is already upper case. iteratorProperties walks the
 * live entries as stored.
 */
package com.syrotro.ecp.core.framework.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class DynamicEntityVO extends AbstractValueObject implements IDynamicEntityVO {

	private static final long serialVersionUID = -6900311914077239220L;
	private String entityName;

	private Map<String, Object> dynamicProperties = new HashMap<String, Object>(); // 扩展属性集合

	public void set(String propertyName, Object value) {
		// Lets set work again after setDynamicProperties has replaced the map with null.
		if (dynamicProperties == null)
			dynamicProperties = new HashMap<String, Object>();
		// Keys are stored upper-cased, and get upper-cases the name too: set("code", v) is found
		// by get("code") and by get("CODE").
		dynamicProperties.put(propertyName.toUpperCase(), value);
	}

	Map<String, Object> getDynamicProperties() {
		return dynamicProperties;
	}

	void setDynamicProperties(Map<String, Object> dynamicProperties) {
		this.dynamicProperties = dynamicProperties;
	}

	void addDynamicProperty(String key, Object value) {
		dynamicProperties.put(key, value);
	}

	public Object get(String propertyName) {
		return dynamicProperties.get(propertyName.toUpperCase());
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return this.entityName;
	}

	public Iterator<Map.Entry<String, Object>> iteratorProperties() {
		return dynamicProperties.entrySet().iterator();
	}
}

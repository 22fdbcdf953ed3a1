package com.syrotro.ecp.service.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Entity mapped under an entity name of its own (several names may share one class). Its dynamic
 * properties live in the map Hibernate maps as the dynamic-component "dynamicProperties".
 * Hibernate sets that map to null when every dynamic column is null, and iteratorProperties then
 * gives null.
 */
public class DynamicEntity extends AbstractEntity implements IDynamicEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Name the entity is mapped and loaded under; the data access layer fills it by this field
	 * name.
	 */
	private String entityName;

	private Map<String, Object> dynamicProperties = new HashMap<String, Object>();

	public String getEntityName() {
		return this.entityName;
	}

	public void setEntityName(String newentityName) {
		this.entityName = newentityName;
	}

	public Map<String, Object> getDynamicProperties() {
		return this.dynamicProperties;
	}

	public void setDynamicProperties(Map<String, Object> newdynamicProperties) {
		this.dynamicProperties = newdynamicProperties;
	}

	@Override
	public Object get(String propertyName) {
		return this.dynamicProperties == null ? null : this.dynamicProperties.get(propertyName);
	}

	public void set(String propertyName, Object value) {
		if (this.dynamicProperties == null) {
			this.dynamicProperties = new HashMap<String, Object>();
		}
		this.dynamicProperties.put(propertyName, value);
	}

	public Iterator<Map.Entry<String, Object>> iteratorProperties() {
		return this.dynamicProperties == null ? null : this.dynamicProperties.entrySet().iterator();
	}
}

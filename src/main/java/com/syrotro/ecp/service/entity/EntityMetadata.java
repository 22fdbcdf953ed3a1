package com.syrotro.ecp.service.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Table mapping of one entity: keys (id property to its columns), fields (property to column),
 * fks (association property to its foreign key column map) and refs (association property to the
 * referenced entity name).
 */
public class EntityMetadata {

	private String tableName;

	private final Map<String, String[]> keys = new HashMap<String, String[]>();

	private final Map<String, String> fields = new HashMap<String, String>();

	private final Map<String, Map<String, String>> fks = new HashMap<String, Map<String, String>>();

	private final Map<String, String> refs = new HashMap<String, String>();

	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String newtableName) {
		this.tableName = newtableName;
	}

	public Map<String, String[]> getKeys() {
		return this.keys;
	}

	public Map<String, String> getFields() {
		return this.fields;
	}

	public Map<String, Map<String, String>> getFks() {
		return this.fks;
	}

	public Map<String, String> getRefs() {
		return this.refs;
	}
}

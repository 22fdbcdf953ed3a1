package com.syrotro.ecp.service.dataaccess;

import java.util.Map;

/**
 * A Hibernate filter to enable, with its parameter values (a Collection or array value is bound
 * as a parameter list).
 */
public class HibernateFilterEntity {

	private final String filterName;

	private final Map<String, Object> filterParams;

	public HibernateFilterEntity(String filterName, Map<String, Object> filterParams) {
		this.filterName = filterName;
		this.filterParams = filterParams;
	}

	public String getFilterName() {
		return this.filterName;
	}

	public Map<String, Object> getFilterParams() {
		return this.filterParams;
	}
}

package com.syrotro.ecp.framework.jpa.extds;

/**
 * An extension data source found by its JNDI name.
 */
public class JndiDataSourceInfo extends ExtDataSourceInfo {

	private String jndi;

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}
}

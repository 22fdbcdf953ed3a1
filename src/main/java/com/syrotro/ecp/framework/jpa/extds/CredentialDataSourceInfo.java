/*
 * A JavaBean holding the JDBC connection settings of one extension data source. Each setter stores
 * its value as given and each getter returns it, with no checks or defaults.
 */
package com.syrotro.ecp.framework.jpa.extds;

/**
 * An extension data source given by its JDBC driver, URL and credentials.
 */
public class CredentialDataSourceInfo extends ExtDataSourceInfo {

	private String driver;
	private String url;
	private String username;
	private String password;
	private String catalog;

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
}

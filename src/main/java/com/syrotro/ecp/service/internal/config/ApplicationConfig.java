package com.syrotro.ecp.service.internal.config;

import com.syrotro.ecp.service.config.DatabaseType;

import java.nio.charset.Charset;

/**
 * Settings of the running application: its id, the type of its database and its charset.
 * Until set, the id comes from the system property ecp.appid and the charset from ecp.charset
 * (UTF-8 when absent); the database type is H2 until the data source reports another.
 */
public final class ApplicationConfig {

	public static final ApplicationConfig INSTANCE = new ApplicationConfig();

	private volatile String appId;

	private volatile DatabaseType databaseType = DatabaseType.H2;

	private ApplicationConfig() {
	}

	public String getAppId() {
		if (appId != null) {
			return appId;
		}
		return System.getProperty("ecp.appid");
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public DatabaseType getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(DatabaseType databaseType) {
		this.databaseType = databaseType;
	}

	public Charset getCharset() {
		return Charset.forName(System.getProperty("ecp.charset", "UTF-8"));
	}
}

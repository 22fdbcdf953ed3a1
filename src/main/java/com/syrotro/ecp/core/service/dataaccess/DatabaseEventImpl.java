/*
 * Reacts to the detected database by recording an application id and a DatabaseType in
 * ApplicationConfig. For most types it also points the HIBERNATE_CONFIG_XML system property at a
 * per-database Hibernate config file. A DM url takes precedence over the reported type, and H2 and
 * the fallback set no config file.
 */
package com.syrotro.ecp.core.service.dataaccess;

import com.syrotro.ecp.framework.jpa.DatabaseEvent;
import com.syrotro.ecp.service.config.DatabaseType;
import com.syrotro.ecp.service.internal.config.ApplicationConfig;
import com.syrotro.ecp.service.tool.SysPropUtil;

import org.springframework.orm.jpa.vendor.Database;

public class DatabaseEventImpl implements DatabaseEvent {

	@Override
	public void handleEvent(Database type, String url) {
		if (url != null) {
			// The id is the url's hash code, so the same url always gives the same id, though
			// different urls can share one.
			ApplicationConfig.INSTANCE.setAppId(String.valueOf(url.hashCode()));		
		}
		//达梦比较特殊
		if (url != null && url.indexOf(":dm:") != -1) {
			// Checked before the type, because a DM url is recognised only by its ":dm:" marker.
			ApplicationConfig.INSTANCE.setDatabaseType(DatabaseType.DM);
			SysPropUtil.set("HIBERNATE_CONFIG_XML", "classpath*:/META-INF/ecp-orm/hibernate.cfg.dm.xml");
		} else if (Database.H2.equals(type)) {
			ApplicationConfig.INSTANCE.setDatabaseType(DatabaseType.H2);
		} else if (Database.ORACLE.equals(type)){
			ApplicationConfig.INSTANCE.setDatabaseType(DatabaseType.Oracle);
			SysPropUtil.set("HIBERNATE_CONFIG_XML", "classpath*:/META-INF/ecp-orm/hibernate.cfg.oracle.xml");
		} else if (Database.MYSQL.equals(type)){
			ApplicationConfig.INSTANCE.setDatabaseType(DatabaseType.MySql);
			SysPropUtil.set("HIBERNATE_CONFIG_XML", "classpath*:/META-INF/ecp-orm/hibernate.cfg.mysql.xml");
		}else if (Database.DB2.equals(type)) {
			ApplicationConfig.INSTANCE.setDatabaseType(DatabaseType.DB2);
			SysPropUtil.set("HIBERNATE_CONFIG_XML", "classpath*:/META-INF/ecp-orm/hibernate.cfg.db2.xml");
		} else if (Database.DERBY.equals(type)){
			ApplicationConfig.INSTANCE.setDatabaseType(DatabaseType.Derby);
			SysPropUtil.set("HIBERNATE_CONFIG_XML", "classpath*:/META-INF/ecp-orm/hibernate.cfg.derby.xml");
		} else if (Database.SQL_SERVER.equals(type)){
			ApplicationConfig.INSTANCE.setDatabaseType(DatabaseType.MSSQL);
			SysPropUtil.set("HIBERNATE_CONFIG_XML", "classpath*:/META-INF/ecp-orm/hibernate.cfg.sqlserver.xml");
		} 
		else {
			// Any other type, including null, is treated as H2.
			ApplicationConfig.INSTANCE.setDatabaseType(DatabaseType.H2);
		}
	}


}

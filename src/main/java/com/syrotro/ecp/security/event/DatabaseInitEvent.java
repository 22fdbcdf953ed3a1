/*
 * On a database event, sets up DataBaseWallUtil's SQL wall with the lower-cased Spring Database
 * constant name, such as "mysql" for MYSQL.
 */
package com.syrotro.ecp.security.event;

import com.syrotro.ecp.framework.jpa.DatabaseEvent;
import com.syrotro.ecp.security.util.DataBaseWallUtil;

import org.springframework.orm.jpa.vendor.Database;

public class DatabaseInitEvent implements DatabaseEvent {
	@Override
	public void handleEvent(Database type, String url) {
		DataBaseWallUtil.initDataBaseWall(type.name().toLowerCase());
	}

}

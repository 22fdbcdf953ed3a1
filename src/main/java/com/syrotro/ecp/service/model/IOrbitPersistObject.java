/*
 * Adds audit fields to persistent objects: who created a record, the unit it was created in and
 * when, and who last changed it and when.
 */
package com.syrotro.ecp.service.model;

import java.util.Date;

/**
 * Persistent object with audit-trail (orbit) fields.
 */
public interface IOrbitPersistObject extends IPersistObject {

	Date getCreateTime();

	void setCreateTime(Date createTime);

	String getCreateUnit();

	void setCreateUnit(String createUnit);

	String getCreator();

	void setCreator(String creator);

	String getLastUpdater();

	void setLastUpdater(String lastUpdater);

	Date getLastUpdateTime();

	void setLastUpdateTime(Date lastUpdateTime);
}

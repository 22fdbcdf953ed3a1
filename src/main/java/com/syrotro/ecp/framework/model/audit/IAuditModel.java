/*
 * Contract the audit listener needs on an entity: two timestamps plus int creator and modifier
 * ids.
 */
package com.syrotro.ecp.framework.model.audit;

import java.util.Date;

public interface IAuditModel {
	Date getsCreateTime();

	void setsCreateTime(Date createTime);

	Date getsLastTime();

	void setsLastTime(Date lastTime);

	int getsCreator();

	void setsCreator(int creator);

	int getsModifier();

	void setsModifier(int modifier);
}

/*
 * JPA entity-listener callbacks that stamp audit fields on any entity implementing IAuditModel. On
 * insert, both timestamps and both user ids are set. On update, only the last time and the
 * modifier change. Other entities pass through untouched.
 */
package com.syrotro.ecp.framework.model.audit;

import java.util.Date;

import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

public class AuditEntityListener {

	@PrePersist
	public void PrePersist(Object entity) {
		if (entity instanceof IAuditModel) {
			// One Date object is used for both timestamps, so a new row's create time and last
			// time are equal.
			Date currTime = new Date(System.currentTimeMillis());
			((IAuditModel) entity).setsCreateTime(currTime);
			((IAuditModel) entity).setsCreator(AuditUserIdHolder.getId());
			((IAuditModel) entity).setsLastTime(currTime);
			((IAuditModel) entity).setsModifier(AuditUserIdHolder.getId());
		}
	}

	@PreUpdate
	public void PreUpdate(Object entity) {
		if (entity instanceof IAuditModel) {
			((IAuditModel) entity).setsLastTime(new Date(System.currentTimeMillis()));
			((IAuditModel) entity).setsModifier(AuditUserIdHolder.getId());
		}
	}

	@PostPersist
	public void PostPersist(Object entity) {

	}

	@PostUpdate
	public void PostUpdate(Object entity) {

	}
}

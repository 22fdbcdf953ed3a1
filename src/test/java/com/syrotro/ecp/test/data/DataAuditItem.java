/*
 * Maps a JPA entity onto T_DATA_AUDIT with name and owner columns declared on the getters, while
 * the remaining audit fields come from IdentifyAuditModel. The three-argument constructor sets the
 * gid through the inherited setter.
 */
package com.syrotro.ecp.test.data;

import com.syrotro.necp.core.service.model.IdentifyAuditModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A JPA test entity with the audit columns of IdentifyAuditModel and a tenant column (OWNERID), kept in the
 * second-level cache.
 */
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Entity
@Table(name = "T_DATA_AUDIT")
public class DataAuditItem extends IdentifyAuditModel<String> {
	private static final long serialVersionUID = 1L;

	private String name;
	private String ownerId;

	public DataAuditItem() {
	}

	/**
	 * gid has no field here; it is set through the inherited setGid.
	 */
	public DataAuditItem(String gid, String name, String ownerId) {
		setGid(gid);
		this.name = name;
		this.ownerId = ownerId;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The owner is stored in the OWNERID column.
	 */
	@Column(name = "OWNERID")
	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
}

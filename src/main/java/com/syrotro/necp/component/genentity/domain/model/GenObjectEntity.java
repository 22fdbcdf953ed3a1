package com.syrotro.necp.component.genentity.domain.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the generic entities: the string key gid (property access, as the subclasses annotate
 * their getters).
 */
@MappedSuperclass
public abstract class GenObjectEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String gid;

	@Id
	@Column(name = "gid", nullable = false, length = 64)
	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}
}

/*
 * A JPA entity in T_TEST_DOMAIN_NOTE, keyed by a String gid and kept by DomainNoteContext through
 * DomainNoteDao. Its @Topic classId and typeId are what ModelEventUtil turns into the data-access
 * event ids. GeneralModel supplies the model state, which findOrNew sets on a new instance.
 */
package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.necp.core.service.model.GeneralModel;
import com.syrotro.necp.core.service.model.IIdentifyModel;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An application's JPA model (package listed in the test jpa.entity.properties), kept by DomainNoteContext.
 */
@Entity
@Table(name = "T_TEST_DOMAIN_NOTE")
@Topic(classId = "test.domain", typeId = "note")
public class DomainNote extends GeneralModel implements IIdentifyModel<String> {
	private static final long serialVersionUID = 1L;

	/**
	 * The String key must agree with the String key type of DomainNoteDao and DomainNoteContext.
	 */
	@Id
	private String gid;
	private String name;
	private Integer amount;

	/**
	 * The no-argument constructor leaves gid null, as the model returned by findOrNew for a
	 * missing key shows.
	 */
	public DomainNote() {
	}

	public DomainNote(String gid, String name, Integer amount) {
		this.gid = gid;
		this.name = name;
		this.amount = amount;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}
}

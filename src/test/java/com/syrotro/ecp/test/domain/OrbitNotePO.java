/*
 * The persistent form of the orbit note. It carries no JPA annotations: it is mapped by entity
 * name, and GeneralDynamicContext fills its audit fields from the business context on save.
 */
package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.service.entity.DynamicEntity;

import java.util.Date;

/** The persistent form of OrbitNoteVO, mapped under the entity name "dmnorbit_t1" (META-INF/ecp-orm). */
public class OrbitNotePO extends DynamicEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * The test finds the row by this code value.
	 */
	private String code;
	private String title;
	/**
	 * creator and createUnit are set by the first save and kept by later saves.
	 */
	private String creator;
	private String createUnit;
	/**
	 * Filled in when the row is first saved; the test only checks that it is not null.
	 */
	private Date createTime;
	/**
	 * Set to the saving user on every save.
	 */
	private String lastUpdater;
	private Date lastUpdateTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateUnit() {
		return createUnit;
	}

	public void setCreateUnit(String createUnit) {
		this.createUnit = createUnit;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getLastUpdater() {
		return lastUpdater;
	}

	public void setLastUpdater(String lastUpdater) {
		this.lastUpdater = lastUpdater;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}

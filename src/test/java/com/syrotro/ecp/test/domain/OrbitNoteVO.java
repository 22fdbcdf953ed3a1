/*
 * Value object for an orbit note: a String-keyed dynamic entity carrying code, title and the
 * creator and last-update fields as plain getters and setters. The three-argument constructor sets
 * the model state and fixes classId "dmnorbit" and typeId "t1". OrbitNoteTransfer and the tests
 * build their VOs through it. The no-argument constructor leaves classId, typeId and model state
 * as the superclass sets them.
 */
package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.model.DynamicEntityValueObject;
import com.syrotro.ecp.core.framework.model.IOrbitValueObject;

import java.util.Date;

/** An application's dynamic value object (classId/typeId "dmnorbit"/"t1") with the orbit fields. */
public class OrbitNoteVO extends DynamicEntityValueObject<String> implements IOrbitValueObject {
	private static final long serialVersionUID = 1L;

	private String code;
	private String title;
	private String creator;
	private String createUnit;
	private Date createTime;
	private String lastUpdater;
	private Date lastUpdateTime;

	public OrbitNoteVO() {
	}

	/**
	 * The model state is stored as given: the tests save new notes with 4, and
	 * OrbitNoteTransfer.toVO uses 1.
	 */
	public OrbitNoteVO(String code, String title, int modelState) {
		this.code = code;
		this.title = title;
		setModelState(modelState);
		setClassId("dmnorbit");
		setTypeId("t1");
	}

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

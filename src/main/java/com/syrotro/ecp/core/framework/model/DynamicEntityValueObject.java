/*
 * Extends DynamicIdentifyData with classId and typeId strings. Both fields carry JPA @Transient,
 * so a persistence mapping leaves them out, while the dynamic map and gid come from the parent
 * classes.
 */
package com.syrotro.ecp.core.framework.model;

import javax.persistence.Transient;

public class DynamicEntityValueObject<GidType> extends DynamicIdentifyData<GidType> implements IEntityValueObject {

	private static final long serialVersionUID = 1L;

	/*
	 * 分类模型Id
	 */
	@Transient
	private String classId;

	/**
	 * @return 模型Id
	 */
	public String getClassId() {
		return this.classId;
	}

	/**
	 * 设置模型Id
	 */
	public void setClassId(String newclassId) {
		this.classId = newclassId;
	}

	/*
	 * 模型类型Id
	 */
	@Transient
	private String typeId;

	/**
	 * @return 模型类型Id
	 */
	public String getTypeId() {
		return this.typeId;
	}

	/**
	 * 设置模型类型Id
	 */
	public void setTypeId(String newtypeId) {
		this.typeId = newtypeId;
	}
}

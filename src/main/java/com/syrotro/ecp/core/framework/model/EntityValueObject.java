package com.syrotro.ecp.core.framework.model;

/**
 * 类型、标识模型对象
 * 
 * 
 * @param <GidType>
 */
public class EntityValueObject<GidType> extends IdentifyData<GidType>
		implements IEntityValueObject {

	/**
	 * gid comes from IdentifyData. This class only adds the classId and typeId that
	 * IEntityValueObject requires.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 类型ID
	 */
	private String classId;
	/**
	 * 分类ID
	 */
	private String typeId;

	/**
	 * @return the classId
	 */
	public String getClassId() {
		return classId;
	}

	/**
	 * @param newclassId
	 *            the classId to set
	 */
	public void setClassId(String newclassId) {
		this.classId = newclassId;
	}

	/**
	 * @return the typeId
	 */
	public String getTypeId() {
		return typeId;
	}

	/**
	 * @param newtypeId
	 *            the typeId to set
	 */
	public void setTypeId(String newtypeId) {
		this.typeId = newtypeId;
	}

}

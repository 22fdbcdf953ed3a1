/*
 * A plain mutable holder: each setter stores its argument unchecked, so null names and any int,
 * negatives included, are kept as given, and the two int fields read 0 until set.
 */
package com.syrotro.ecp.service.entity;

/**
 * One property of a dynamic entity: column, property name, role, data type, length and scale,
 * and for enum properties the enum class name.
 */
public class PropertyMetaData {

	private String columnName;

	private String propName;

	/**
	 * The property's role (ID, FK, FIXED or DYNAMIC), kept apart from its data type in
	 * propTypeEnum.
	 */
	private PropertyTypeEnum propEnum;

	private PropertyDataTypeEnum propTypeEnum;

	/**
	 * Length and decimal scale are stored independently with no check that one fits the other; for
	 * example, scale 4 with length 2 is accepted.
	 */
	private int propTypeLen;

	private int propTypeDec;

	private String propTypeEnumImpl;

	public String getColumnName() {
		return this.columnName;
	}

	public void setColumnName(String newcolumnName) {
		this.columnName = newcolumnName;
	}

	public String getPropName() {
		return this.propName;
	}

	public void setPropName(String newpropName) {
		this.propName = newpropName;
	}

	public PropertyTypeEnum getPropEnum() {
		return this.propEnum;
	}

	public void setPropEnum(PropertyTypeEnum newpropEnum) {
		this.propEnum = newpropEnum;
	}

	public PropertyDataTypeEnum getPropTypeEnum() {
		return this.propTypeEnum;
	}

	public void setPropTypeEnum(PropertyDataTypeEnum newpropTypeEnum) {
		this.propTypeEnum = newpropTypeEnum;
	}

	public int getPropTypeLen() {
		return this.propTypeLen;
	}

	public void setPropTypeLen(int newpropTypeLen) {
		this.propTypeLen = newpropTypeLen;
	}

	public int getPropTypeDec() {
		return this.propTypeDec;
	}

	public void setPropTypeDec(int newpropTypeDec) {
		this.propTypeDec = newpropTypeDec;
	}

	public String getPropTypeEnumImpl() {
		return this.propTypeEnumImpl;
	}

	public void setPropTypeEnumImpl(String newpropTypeEnumImpl) {
		this.propTypeEnumImpl = newpropTypeEnumImpl;
	}
}

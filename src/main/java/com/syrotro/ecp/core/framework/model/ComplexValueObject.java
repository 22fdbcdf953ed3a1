/*
 * Adds to the dynamic value object one extra value of the type parameter VOOrVoList, stored and
 * returned by reference with no checks.
 */
package com.syrotro.ecp.core.framework.model;

/**
 * 复杂的值对象，继承自DynamicValueObject，持有一个VO或VO集合(VOOrVoList)。
 */
public class ComplexValueObject<VOOrVoList> extends DynamicValueObject {

	private static final long serialVersionUID = 1L;
	private VOOrVoList valueObject;

	/**
	 * 获取VOOrVoList
	 * @return 
	 */
	public VOOrVoList getValueObject() {
		return valueObject;
	}

	/**
	 * 设置VOOrVoList
	 * @param newvalueObject
	 */
	public void setValueObject(VOOrVoList newvalueObject) {
		this.valueObject = newvalueObject;
	}
}

package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.core.framework.annotations.Topic;

/**
 * 数据项条件
 *
 */
@Topic(classId = "vo.ecp.item", typeId = "ItemCondition")
public class ItemCondition extends DynamicValueObject {

	/**
	 * operator is free text. Nothing here checks it against conditionField or against the type of
	 * value.
	 */
	private static final long serialVersionUID = 5428042460235257052L;

	/**
	 * 条件的数据项
	 */
	private String conditionField;

	/**
	 * 数据项条件运算符
	 */
	private String operator;

	/**
	 * 与数据项对应的值
	 */
	private Object value;

	/**
	 * 与数据项对应的文本
	 */
	private String text;

	/**
	 * 获取条件的数据项
	 * 
	 * @return 条件的数据项
	 */
	public String getConditionField() {
		return conditionField;
	}

	/**
	 * 设置条件的数据项
	 * 
	 * @param newConditionField
	 *            条件的数据项
	 */
	public void setConditionField(String newConditionField) {
		this.conditionField = newConditionField;
	}

	/**
	 * 获取数据项条件运算符
	 * 
	 * @return 数据项条件运算符
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * 设置数据项条件运算符
	 * 
	 * @param newOperator
	 *            数据项条件运算符
	 */
	public void setOperator(String newOperator) {
		this.operator = newOperator;
	}

	/**
	 * 获取与数据项对应的值
	 * 
	 * @return 与数据项对应的值
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 设置与数据项对应的值
	 * 
	 * @param newValue
	 *            与数据项对应的值
	 */
	public void setValue(Object newValue) {
		// value is Object, so any type can be stored. text is kept separately and is never derived
		// from value here.
		this.value = newValue;
	}

	/**
	 * 获取与数据项对应的文本
	 * 
	 * @return 与数据项对应的文本
	 */
	public String getText() {
		return text;
	}

	/**
	 * 设置与数据项对应的文本
	 * 
	 * @param newText
	 *            与数据项对应的文本
	 */
	public void setText(String newText) {
		this.text = newText;
	}

}

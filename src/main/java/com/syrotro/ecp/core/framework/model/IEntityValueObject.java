package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.service.model.IValueObject;

/**
 * 类型标识数据值对象
 * 
 * 
 */
public interface IEntityValueObject extends IValueObject {

	/**
	 * 获取classId
	 * 
	 * @return 类型
	 */
	String getClassId();

	/**
	 * 设置classId
	 * 
	 * @param classId
	 */
	void setClassId(String classId);

	/**
	 * 获取typeId
	 * 
	 * @return 分类标识
	 */
	String getTypeId();

	/**
	 * 设置typeId
	 * 
	 * @param typeId
	 */
	void setTypeId(String typeId);

}

/*
 * Context whose role is a GeneralSimpleRole built from a classId and a typeId, so no DAO or
 * transfer has to be supplied by hand.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.AbstractValueObject;

/**
 * 将Dao与转换器的赋值封装在框架中，可按功能类型ID和子类型ID直接使用该类。
 *
 */
public class GeneralSimpleContext extends GeneralContext<AbstractValueObject, IGeneralSimpleRole> implements
		IGeneralSimpleContext {


	public GeneralSimpleContext() {

	}

	/**
	 * 为功能提供VO转换以及其它数据实体操作。
	 * @param classId
	 *            功能类型ID
	 * @param typeId
	 *            功能子类型ID
	 */
	public GeneralSimpleContext(final String classId, final String typeId) {
		this.setClassIdAndTypeId(classId, typeId);
	}

	@Override
	public void setClassIdAndTypeId(final String classId, final String typeId) {
		// Each call replaces the role with a new one for the given ids; the no-arg constructor
		// leaves the role unset until this runs.
		final GeneralSimpleRole role = new GeneralSimpleRole(classId, typeId);
		this.setGeneralRole(role);
	}

}

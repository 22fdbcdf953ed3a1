package com.syrotro.ecp.core.framework.model;

import java.io.Serializable;

/**
 * 类型定义标准直传参数，没有模型
 *
 */
public class IdentifyEntity implements Serializable {

	/**
	 * Implements Serializable directly rather than extending AbstractValueObject. It carries only
	 * these three strings; any may be null, and nothing checks them.
	 */
	private static final long serialVersionUID = 8680785150946273762L;

	/**
	 * 类型ID
	 */
	private String classId;

	/**
	 * 实例TypeID
	 */
	private String typeId;

	/**
	 * 实例GID
	 */
	private String gid;

	/**
	 * 获取classId
	 * 
	 * @return 类型ID
	 */
	public String getClassId() {
		return classId;
	}

	/**
	 * 设置classId
	 * 
	 * @param newclassId
	 *            类型ID
	 */
	public void setClassId(String newclassId) {
		this.classId = newclassId;
	}

	/**
	 * 获取typeId
	 * 
	 * @return 分类ID
	 */
	public String getTypeId() {
		return typeId;
	}

	/**
	 * 设置typeId
	 * 
	 * @param newtypeId
	 *            分类ID
	 */
	public void setTypeId(String newtypeId) {
		this.typeId = newtypeId;
	}

	/**
	 * 获取gid
	 * 
	 * @return GID
	 */
	public String getGid() {
		return gid;
	}

	/**
	 * 设置gid
	 * 
	 * @param newgid
	 *            GID
	 */
	public void setGid(String newgid) {
		this.gid = newgid;
	}

}

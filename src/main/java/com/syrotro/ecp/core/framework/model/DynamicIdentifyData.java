/*
 * Adds a gid of the caller's chosen type to a DynamicValueObject, kept as a plain field beside the
 * dynamic map.
 */
package com.syrotro.ecp.core.framework.model;

public class DynamicIdentifyData<GidType> extends DynamicValueObject {

	private static final long serialVersionUID = 1L;

	/*
	 * 业务对象主键
	 */
	private GidType gid;

	/**
	 * @return 关联Gid
	 */
	public GidType getGid() {
		return this.gid;
	}

	/**
	 * 设置关联Gid
	 */
	public void setGid(GidType newgid) {
		this.gid = newgid;
	}

}

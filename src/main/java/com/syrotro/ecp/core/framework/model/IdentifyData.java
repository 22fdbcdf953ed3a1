package com.syrotro.ecp.core.framework.model;

/**
 * 具标识的模型对象
 * 
 * 
 * @param <GidType>
 *            标识类型
 */
public class IdentifyData<GidType> extends AbstractValueObject {
	private static final long serialVersionUID = 1L;
	/**
	 * 标识gid
	 */
	private GidType gid;

	/**
	 * 获取gid
	 * 
	 * @return 标识GID
	 */
	public GidType getGid() {
		return gid;
	}

	/**
	 * 设置gid
	 * 
	 * @param newgid
	 *            标识GID
	 */
	public void setGid(GidType newgid) {
		// gid is generic so each subclass fixes the key type. It stays null until this setter is
		// called.
		this.gid = newgid;
	}
}

package com.syrotro.ecp.core.boot.datasource;

import javax.naming.RefAddr;

/**
 * 基于Boolean的RefAddr文件
 * 
 * 
 */

public class BooleanRefAddr extends RefAddr {
	private static final long serialVersionUID = -1679496990655364946L;
	
	/** 内容 */
	private Boolean contents;

	/**
	 * 构造函数
	 * 
	 * @param addrType 属性类型
	 * @param addr 属性值
	 */
	public BooleanRefAddr(String addrType, Boolean addr) {
		super(addrType);
		this.contents = addr;
	}

	/* (non-Javadoc)
	 * @see javax.naming.RefAddr#getContent()
	 */
	public Object getContent() {
		// Returns the stored Boolean as given to the constructor, which may be null.
		return this.contents;
	}
}

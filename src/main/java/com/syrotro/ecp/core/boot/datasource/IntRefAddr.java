package com.syrotro.ecp.core.boot.datasource;

import javax.naming.RefAddr;

/**
 * 基于Integer的RefAddr文件
 * 
 * 
 */
public class IntRefAddr extends RefAddr {
	private static final long serialVersionUID = -1679496990655364946L;
	
	/** 内容 */
	private Integer contents;

	/**
	 * 构造函数
	 * 
	 * @param addrType 属性类型
	 * @param addr 属性值
	 */
	public IntRefAddr(String addrType, Integer addr) {
		super(addrType);
		this.contents = addr;
	}

	/* (non-Javadoc)
	 * @see javax.naming.RefAddr#getContent()
	 */
	public Object getContent() {
		// Returns the stored Integer as given to the constructor, which may be null.
		return this.contents;
	}
}

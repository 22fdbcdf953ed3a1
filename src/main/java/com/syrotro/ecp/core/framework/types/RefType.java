/*
 * Reference kinds, item and data-fetch, with display captions in CAPTIONS indexed by ordinal.
 */
package com.syrotro.ecp.core.framework.types;

/**
 * 引用类型
 *
 * @Title: RefType.java
 */
public enum RefType {
	
	/**
	 * 项目引用
	 */
	item,
	/**
	 * 取数引用
	 */
	exp;
	
	private RefType() {
		
	}
	
	public static final String[] CAPTIONS;
	
	static {
		CAPTIONS = new String[2];
		CAPTIONS[item.ordinal()]= "项目引用";
		CAPTIONS[exp.ordinal()]= "取数引用";
	}
}

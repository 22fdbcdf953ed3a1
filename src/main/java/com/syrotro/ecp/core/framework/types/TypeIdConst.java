/*
 * Holds the typeId level delimiter "." and the single-level "*" matcher.
 */
package com.syrotro.ecp.core.framework.types;

/**
 * 分类标识
 *
 * @Title: TypeIdConst.java
 */
public final class TypeIdConst {

	public static final String LEVEL_DELIMITER = ".";
	public static final String SINGLE_LEVEL_MATCHER = "*";
	
	private TypeIdConst() {
		
	}
}

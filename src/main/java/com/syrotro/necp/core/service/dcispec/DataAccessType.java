/*
 * Lists four data access kinds, and CAPTIONS gives a Chinese label for each, indexed by ordinal.
 */
package com.syrotro.necp.core.service.dcispec;

public enum DataAccessType {

	/**
	 * 新增
	 */
	Add,
	
	/**
	 * 删除
	 */
	Delete,
	
	/**
	 * 修改
	 */
	Update,
	
	/**
	 * 查询
	 */
	Query;
	
	public static final String[] CAPTIONS = new String[] {"新增", "删除", 
		"修改", "查询"};
}

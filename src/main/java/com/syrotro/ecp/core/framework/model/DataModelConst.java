package com.syrotro.ecp.core.framework.model;

/**
 * 数据模型常量的定义
 */
public final class DataModelConst {
	//1、私有化构造函数
	private DataModelConst() {
		
	}
	
	//---------------------------------------------公共信息定义---------------------------------------------
	public static final String GID = "gid";
	
}

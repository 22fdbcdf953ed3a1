/*
 * Message patterns for DataModelVisitor, where {0} receives the class or property name.
 */
package com.syrotro.ecp.core.framework.model;

/**
 * 访问器资源信息
 *
 */
public final class DataModelVisitorRes
{
	public final static String NOT_CLASSFOUND = "指定的类实例化失败:{0}";
	public final static String TYPEERROR = "{0}的类型不兼容，没有被设置";

	private DataModelVisitorRes(){}
	
}

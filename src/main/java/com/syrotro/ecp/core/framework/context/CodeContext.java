/*
 * Supported code languages, with CAPTIONS matching the constants in declaration order.
 */
package com.syrotro.ecp.core.framework.context;

/**
 * 代码支持的开发语言
 *
 */
public enum CodeContext {
	Java,Delphi,Silverlight,JavaScript,Sql;
	
	public static final String[] CAPTIONS = {"Java","Delphi","Silverlight","JavaScript","Sql"};
}

/*
 * Holds the string error codes of the unstructured storage component; the exception classes use
 * each code both as error id and as localization key.
 */
package com.syrotro.ecp.component.unstructure.exception;

/**
 * 非结构化数据存储项目异常编码。
 * 
 * 
 */
public final class ExceptionCodeConst {
	/**
	 * 禁用默认构造函数。
	 */
	private ExceptionCodeConst() {
		
	}
	
	public final static String EX_NOTMATCH_TYPE = "E0212.0001";
	
	/**
	 * Used by UploadFailRunTimeException and DownloadFailRunTimeException.
	 */
	public final static String EX_UPLOAD_FAILD = "E0212.0201";
	public final static String EX_DWONLOAD_FAILD = "E0212.0202";	
	
	/**
	 * Used by the two factory methods of NoBeanDefinitionException, one per storage module.
	 */
	public final static String EX_NO_SUCH_BEAN_DEFINITION_FOR_OSS = "E0212.0101";
	public final static String EX_NO_SUCH_BEAN_DEFINITION_FOR_ATM = "E0212.0102";
	
	/**
	 * Argument codes; EX_ARGUMENT_FILE_NULL is raised by FileNullException.
	 */
	public final static String EX_ARGUMENT_FILE_NULL = "E0212.0301";
	public final static String EX_ARGUMENT_RESID_NULL = "E0212.0302";
	public final static String EX_ARGUMENT_TITLE_NULL = "E0212.0303";
	public final static String EX_ARGUMENT_DETAIL_NULL  = "E0212.0304";
	
	public final static String EX_CONFIG_FILE_NOTFOUD = "E0212.0401";
	public final static String EX_CONFIG_NOT_EMPTY =  "E0212.0402";
	
	
}

package com.syrotro.ecp.service.cache.exception;

/**
 * Missing-cache failure. Unlike its sibling exceptions, it offers no constructor that takes a
 * cause.
 */
public class CacheNotExistsException extends CacheRuntimeException {
	private static final long serialVersionUID = -5124112240239797325L;

	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 */
	public CacheNotExistsException(String errorCode){
		// Carries only the error code, with an empty message.
		super(errorCode);
	}
	
	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 * @param message 错误信息
	 */
	public CacheNotExistsException(String errorCode, String message){
		super(errorCode,message);
	}
}

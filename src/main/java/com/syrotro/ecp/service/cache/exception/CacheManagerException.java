package com.syrotro.ecp.service.cache.exception;

/**
 * Cache manager failure. It carries the same error-code-and-message shape as
 * CacheRuntimeException.
 */
public class CacheManagerException extends CacheRuntimeException {
	/**
	 * Changing this value breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = -5124112240239797325L;

	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 */
	public CacheManagerException(String errorCode){
		super(errorCode);
	}
	
	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 * @param message 错误信息
	 */
	public CacheManagerException(String errorCode, String message){
		super(errorCode,message);
	}
	
	
	/**
	 * Keeps the cause for chaining under the given error code.
	 */
	public CacheManagerException(String newerrorCode, Throwable cause) {  
		super(newerrorCode, cause);  
    }
}

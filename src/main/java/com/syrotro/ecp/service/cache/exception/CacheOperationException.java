package com.syrotro.ecp.service.cache.exception;

/**
 * Cache operation failure (read, write, remove and the like) identified by an error code.
 */
public class CacheOperationException extends CacheRuntimeException {
	private static final long serialVersionUID = 2513916764153442240L;

	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 */
	public CacheOperationException(String errorCode){
		super(errorCode);
	}
	
	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 * @param message 错误信息
	 */
	public CacheOperationException(String errorCode, String message){
		super(errorCode,message);
	}
	
	
	/**
	 * Keeps the cause for chaining under the given error code.
	 */
	public CacheOperationException(String newerrorCode, Throwable cause) {  
		super(newerrorCode, cause);  
    }
}

package com.syrotro.ecp.service.cache.exception;

/**
 * Cache monitor failure. It carries the same error-code-and-message shape as
 * CacheRuntimeException.
 */
public class CacheMonitorException extends CacheRuntimeException {
	/**
	 * Changing this value breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = -5124112240239797325L;

	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 */
	public CacheMonitorException(String errorCode){
		super(errorCode);
	}
	
	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 * @param message 错误信息
	 */
	public CacheMonitorException(String errorCode, String message){
		super(errorCode,message);
	}
	
	
	/**
	 * Keeps the cause for chaining under the given error code.
	 */
	public CacheMonitorException(String newerrorCode, Throwable cause) {  
		super(newerrorCode, cause);  
    }
}

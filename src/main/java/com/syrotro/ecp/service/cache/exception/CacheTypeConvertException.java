package com.syrotro.ecp.service.cache.exception;

/**
 * Failure converting cached data to the requested type.
 */
public class CacheTypeConvertException extends CacheRuntimeException {
	private static final long serialVersionUID = -6480757465335352491L;

	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 */
	public CacheTypeConvertException(String errorCode){
		super(errorCode);
	}
	
	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 * @param message 错误信息
	 */
	public CacheTypeConvertException(String errorCode, String message){
		super(errorCode,message);
	}
	
	
	/**
	 * Keeps the cause for chaining under the given error code.
	 */
	public CacheTypeConvertException(String newerrorCode, Throwable cause) {  
		super(newerrorCode, cause);  
    }
}

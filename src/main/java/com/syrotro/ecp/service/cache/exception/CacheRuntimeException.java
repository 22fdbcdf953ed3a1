/*
 * Base runtime exception for the cache layer. It passes an error code together with a message or a
 * cause up to EcpRuntimeException, and the one-argument constructor supplies an empty message.
 */
package com.syrotro.ecp.service.cache.exception;

import com.syrotro.ecp.service.exception.EcpRuntimeException;

/**
 * 缓存运行时异常类
 */
public class CacheRuntimeException extends EcpRuntimeException {
	private static final long serialVersionUID = 8045771763966185495L;
	
	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 */
	public CacheRuntimeException(String errorCode){
		super(errorCode,"");
	}
	
	/**
	 * 缓存异常构造
	 * @param errorCode 错误码
	 * @param message 错误信息
	 */
	public CacheRuntimeException(String errorCode, String message){
		super(errorCode,message);
	}
	
	public CacheRuntimeException(String newerrorCode, Throwable cause) {  
		super(newerrorCode, cause);  
    }
	
}

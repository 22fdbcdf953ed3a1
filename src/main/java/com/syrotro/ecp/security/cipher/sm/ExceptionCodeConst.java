/*
 * Holds string error codes that SM2TextEncryptor uses as RuntimeException messages when decryption
 * fails its check or decoding fails.
 */
package com.syrotro.ecp.security.cipher.sm;

/**
 * Exception Code
 */
public final class ExceptionCodeConst {

	private ExceptionCodeConst(){}
	
	//服务签名，数据验签，需要返回客户端的错误码信息
	public static final String ERR_SERVICE_COMPLETENESS_SIGNDATA = "F0225.0001";
	//数据解密
	public static final String ERR_SERVICE_COMPLETENESS_CODING = "F0225.0002";
	/** 
	 * 转码异常
	 */
	public static final String ERR_SERVICE_BYTEDECODE = "F0225.0003";
	
}

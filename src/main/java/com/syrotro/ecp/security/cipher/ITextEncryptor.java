package com.syrotro.ecp.security.cipher;

public interface ITextEncryptor {
	
	/**
	 * 加密方法
	 * @param text 待加密文本
	 * @return 返回加密的文本
	 */
	public String encrypt(String text);  
	
	/**
	 * 解密方法
	 * @param encryptedText 待解密的文本
	 * @return 返回解密后的文本
	 */
	public String decrypt(String encryptedText);
	
	/**
	 * SM2加解密（国密）
	 */
	public static final String SM_PREFIX_SM2 = "SEC10001";
	
	/**
	 * SM4加解密
	 */
	public static final String SM_PREFIX_SM4 = "SEC20001";
}

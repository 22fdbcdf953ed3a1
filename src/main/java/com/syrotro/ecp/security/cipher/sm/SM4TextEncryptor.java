/*
 * Implements ITextEncryptor with fields for a hex flag, a secret key, a work mode and padding;
 * encrypt and decrypt both return null for any input.
 */
package com.syrotro.ecp.security.cipher.sm;

import com.syrotro.ecp.security.cipher.ITextEncryptor;

/**
 * 国密（SM4)加解密
 */

public class SM4TextEncryptor implements ITextEncryptor {

	private boolean isHexStr = true;
	private String secretKey;
	private int workMode = 0;
	private boolean isPadding;
	
	@Override
	public String encrypt(String text) {
		return null;
	}

	@Override
	public String decrypt(String newEncryptedText) {
		return null;
	}

}

package com.syrotro.ecp.core.service.encrypt.util.cipher;

/**
 * Defines a pair of string encrypt and decrypt operations, along with two fixed prefix constants
 * named for SM2 and SM4.
 */
public interface ITextEncryptor {
    String SM_PREFIX_SM2 = "SEC10001";
    String SM_PREFIX_SM4 = "SEC20001";

    /**
     * 加密.
     * 
     * @param text
     */
    String encrypt(String text);

    /**
     * 解密.
     * 
     * @param encryptedText
     */
    String decrypt(String encryptedText);
}

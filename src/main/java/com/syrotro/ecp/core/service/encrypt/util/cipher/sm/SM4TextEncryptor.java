/*
 * Plugs into the ITextEncryptor contract. Its fields hold a key, a hex-text flag that starts as
 * true, a padding flag that starts as false and a work mode that starts at 0.
 */
package com.syrotro.ecp.core.service.encrypt.util.cipher.sm;

import com.syrotro.ecp.core.service.encrypt.util.cipher.ITextEncryptor;

public class SM4TextEncryptor implements ITextEncryptor {
    // 加密的密钥信息
    private String secretKey;
    private boolean isHexStr = true;
    private boolean isPadding;

    private int workMode = 0;

    /*
     * (非 Javadoc)
     * 
     * @see com.syrotro.ecp.core.service.encrypt.util.cipher.ITextEncryptor#
     * encrypt(java.lang.String)
     */
    @Override
    public String encrypt(String text) {
        // 未实现，始终返回null
        return null;
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * com.syrotro.ecp.core.service.encrypt.util.cipher.ITextEncryptor#decrypt
     * (java.lang.String)
     */
    @Override
    public String decrypt(String encryptedText) {
        // 未实现，始终返回null
        return null;
    }

}

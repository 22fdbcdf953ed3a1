/*
 * Encrypts and decrypts text with SM2 using hex keys given at construction, producing and reading
 * hex strings laid out as C1, C2, C3. encrypt derives C1 from the public point, runs the plaintext
 * through SM2Cipher, and finishes with a 32-byte C3. decrypt splits the hex by those sizes,
 * repeats the cipher with the private scalar, and throws when the recomputed C3 differs. Both
 * return null for a blank key or input.
 */
package com.syrotro.ecp.security.cipher.sm;

import org.bouncycastle.math.ec.ECPoint;
import com.syrotro.ecp.security.cipher.ITextEncryptor;
import com.syrotro.ecp.security.util.ByteConvertUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 国密（SM2)加解密
 */
public class SM2TextEncryptor implements ITextEncryptor {

	private String privateKey;
	private String publicKey;
	private static final String CHARSET_UTF8 = "UTF-8";
	
	/**
	 * 构造器
	 * @param privateKey SM2私钥
	 * @param publicKey SM2公钥
	 */
	public SM2TextEncryptor(String privateKey, String publicKey){
		this.privateKey = privateKey;
		this.publicKey = publicKey;
	}
	
	@Override
	public String encrypt(String text) {
		if(isNullOrEmpty(this.publicKey) || isNullOrEmpty(text)){
			return null;
		}
		
		byte[] data = ByteConvertUtil.getUTF8bytes(text);
		byte[] source = new byte[data.length];
		// source is passed to cipher.encrypt and then emitted as C2, so the ciphertext is read
		// back from that array.
		System.arraycopy(data, 0, source, 0, data.length);//这里需要将source备份
		SM2Cipher cipher = new SM2Cipher();
		SM2 sm2 = SM2.getInstance();
		// publicKey must be the hex of an encoded curve point for decodePoint.
		ECPoint userKey = sm2.ecc_curve.decodePoint(ByteConvertUtil.hexStringToBytes(publicKey));
		
		ECPoint c1 = cipher.initEnc(sm2, userKey);
		cipher.encrypt(source);
		byte[] c3 = new byte[32];
		cipher.dofinal(c3);
		
		//顺序 c1 + c2 + c3  
		c1.getEncoded(false);
        // The output is C1 as the uncompressed point (65 bytes, 130 hex chars), then C2 with the
        // plaintext's byte length, then the 32-byte C3 (64 hex chars).
        return ByteConvertUtil.getHexString(c1.getEncoded(false),false) + ByteConvertUtil.getHexString(source, false) + ByteConvertUtil.getHexString(c3, false);
	}

	@Override
	public String decrypt(String encryptedText) {
		if(isNullOrEmpty(this.privateKey) || isNullOrEmpty(encryptedText)){
			return null;
		}
		
		byte[] encryptedData = ByteConvertUtil.hexStringToBytes(encryptedText);
		byte[] c1Bytes = ByteConvertUtil.hexStringToBytes(encryptedText.substring(0, 130));//前65字节为C1
		// 97 is 65 bytes of C1 plus 32 of C3. A 102-byte ciphertext (204 hex chars) gives c2Len 5,
		// C2 at hex 130 to 140 and C3 at 140 to 204. Input under 97 bytes makes c2Len negative,
		// and substring throws.
		int c2Len = encryptedData.length - 97;
		byte[] c2 = ByteConvertUtil.hexStringToBytes(encryptedText.substring(130, 130 + 2 * c2Len));
		byte[] c3 = ByteConvertUtil.hexStringToBytes(encryptedText.substring(130 + 2 * c2Len, 194 + 2 * c2Len));
		
		SM2 sm2 = SM2.getInstance();
		// Signum 1 reads the key bytes as a non-negative scalar.
		BigInteger userD = new BigInteger(1, ByteConvertUtil.hexStringToBytes(privateKey));
		
		//C1 C2 C3拼装顺序：C1 C2 C3  
		ECPoint c1 = sm2.ecc_curve.decodePoint(c1Bytes);
		SM2Cipher cipher = new SM2Cipher();
		cipher.initDec(userD, c1);
		// C2 is passed to cipher.decrypt and afterwards decoded as UTF-8, so the plaintext is read
		// back from that array.
		cipher.decrypt(c2);
		byte[] computedC3 = new byte[32];
		cipher.dofinal(computedC3);
		// MessageDigest.isEqual compares length and every byte, and a mismatch throws with the
		// data-decryption code instead of returning text.
		if(!MessageDigest.isEqual(c3, computedC3)){
			throw new RuntimeException(ExceptionCodeConst.ERR_SERVICE_COMPLETENESS_CODING);
		}

		try {
			return new String(c2, CHARSET_UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(ExceptionCodeConst.ERR_SERVICE_BYTEDECODE,e);
		}
	}
	
	/**
	 * 判断源字符串是否为空或空字符串。
	 * @param mysource
	 * @return 如果源字符串为空或空字符串(去除首尾空格后的长度为0)则返回true,否则返回false。
	 */
	private static boolean isNullOrEmpty(String mysource){
		// Whitespace-only keys or text count as empty.
		return (mysource==null||mysource.trim().length()==0);
	}
	
}

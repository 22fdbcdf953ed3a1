/*
 * Encrypts and decrypts strings with DES/ECB/PKCS5Padding and carries the ciphertext as Base64
 * text. Each call derives its key by seeding a SHA1PRNG generator with the key text and passing it
 * to a DES KeyGenerator. A null key selects DEFAULT_KEY, which is built the same way from a fixed
 * text when the class is initialised. If decryption fails, the input comes back unchanged.
 * encodeSM3 passes its input to a hashing method that is invoked by name.
 */
package com.syrotro.ecp.framework.util;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.springframework.util.Base64Utils;

public class DesUtil {
	
	/**
	 * This field is initialised first, and innerKey gets a non-null text here, so it never reads
	 * DEFAULT_KEY while that is still null.
	 */
	private static Key DEFAULT_KEY = innerKey("CHANGE_ME_SECRET_KEY");
	
	private static final String DEFAULT_SECRET_KEY = "CHANGE_ME_SECRET_KEY";

	private static final String DES = "DES";
	
	private static final String ALGORITHM = "SHA1PRNG";
	
	private static final String format = "DES/ECB/PKCS5Padding";

	/**
	 * Derives a DES key deterministically from the given text; null selects the default key.
	 */
	private static Key innerKey(String key) {
		if(key == null) {
			return DEFAULT_KEY;
		}
		KeyGenerator gen = null;
		try {
			gen = KeyGenerator.getInstance(DES);
			SecureRandom secureRandom = SecureRandom.getInstance(ALGORITHM);
			secureRandom.setSeed(key.getBytes("UTF-8"));
			gen.init(secureRandom);
		} catch (Throwable e) {
		}
		return gen.generateKey();
	}

	public static String encode(String src) {
		return encode(null, src);
	}

	public static String encode(String key, String src) {
		// src.getBytes() uses the platform default charset, and decode rebuilds the text with that
		// same default.
		return Base64Utils.encodeToString(innerEncode(key, src.getBytes()));
	}

	public static String decode(String dest) {
		return decode(null, dest);
	}
	
	public static String decode(String key, String dest) {
		try {
			// On any failure innerDecode yields null, so new String throws and the catch returns
			// dest unchanged; bad Base64 does the same.
			return new String(innerDecode(key, Base64Utils.decodeFromString(dest)));
		} catch (Throwable e) {
			return dest;
		}
	}

	private static byte[] innerEncode(String key, byte[] src) {
		byte[] data = null;
		try {
			// The key is derived again on every call; nothing is cached except DEFAULT_KEY.
			Key k = innerKey(key);
			Cipher cipher = Cipher.getInstance(format);
			cipher.init(Cipher.ENCRYPT_MODE, k);
			data = cipher.doFinal(src);
		} catch (Throwable e) {
		}
		return data;
	}

	private static byte[] innerDecode(String key, byte[] dest) {
		byte[] data = null;
		try {
			Key k = innerKey(key);
			Cipher cipher = Cipher.getInstance(format);
			cipher.init(Cipher.DECRYPT_MODE, k);
			data = cipher.doFinal(dest);
		} catch (Throwable e) {
		}
		return data;
	}
	
	public static final String encodeSM3(String src){
		 try{
			 Class<?> clazz = ClassUtil.getClass("com.syrotro.ecp.core.service.encrypt.util.SM3EncryptUtil");
			 Object result = ClassUtil.callMethod(clazz, "doEncrypt", new Object[]{src});
			 // A null result from doEncrypt returns src unchanged.
			 if(result == null){
				 return src;
			 }
			 return result.toString();
		 }catch(Throwable e){
			 // Any failure, including the class lookup, is rethrown as IllegalStateException.
			 throw new IllegalStateException("SM3 hashing unavailable", e);
		 }
	}
}

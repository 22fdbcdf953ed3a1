package com.syrotro.ecp.framework.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption with Blowfish in CBC mode, in the BlowfishJ "BlowfishEasy" manner: the key is
 * the SHA-1 of the password's UTF-16BE characters, the text is encrypted as UTF-16BE with PKCS#5
 * padding under a random IV, and the result is hex(IV) + hex(cipher text).
 */
public class Blowfish {

	/** The key of the no-argument constructor. */
	private static final String DEFAULT_KEY = "ecp";

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final int BLOCK_SIZE = 8;

	private final SecretKeySpec key;

	public Blowfish() {
		this(DEFAULT_KEY);
	}

	public Blowfish(String password) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			key = new SecretKeySpec(sha1.digest(password.getBytes(StandardCharsets.UTF_16BE)), "Blowfish");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The hex cipher text of the text (null gives null). */
	public String encryptString(String plainText) {
		if (plainText == null) {
			return null;
		}
		try {
			byte[] iv = new byte[BLOCK_SIZE];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_16BE));
			return toHex(iv) + toHex(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of a cipher text made by encryptString with the same key, or null when it is not one. */
	public String decryptString(String cipherText) {
		if (cipherText == null || cipherText.length() < 4 * BLOCK_SIZE || cipherText.length() % (2 * BLOCK_SIZE) != 0) {
			return null;
		}
		byte[] all = fromHex(cipherText);
		if (all == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, BLOCK_SIZE));
			byte[] data = cipher.doFinal(all, BLOCK_SIZE, all.length - BLOCK_SIZE);
			if (data.length % 2 != 0) {
				return null;
			}
			return new String(data, StandardCharsets.UTF_16BE);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}

package com.syrotro.ecp.security.cipher.sm;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * SM2 public-key encryption (GB/T 32918.4) worked in steps: initEnc/initDec set up the shared
 * point, encrypt/decrypt turn the data in place with the SM3 key stream (KDF over x2 || y2), and
 * dofinal gives C3 = SM3(x2 || M || y2).
 */
public class SM2Cipher {

	private static final SecureRandom RANDOM = new SecureRandom();

	private ECPoint p2;
	private SM3Digest c3Digest;
	private int ct;
	private byte[] key;
	private int keyOff;

	/** Picks k, returns C1 = kG and keys the stream with k times the receiver's public key. */
	public ECPoint initEnc(SM2 sm2, ECPoint userKey) {
		BigInteger k;
		do {
			k = BigIntegers.createRandomInRange(BigInteger.ONE, sm2.ecc_n.subtract(BigInteger.ONE), RANDOM);
			p2 = userKey.multiply(k).normalize();
		} while (p2.isInfinity());
		reset();
		return sm2.ecc_point_g.multiply(k).normalize();
	}

	/** Keys the stream with the private key times C1. */
	public void initDec(BigInteger userD, ECPoint c1) {
		p2 = c1.multiply(userD).normalize();
		reset();
	}

	/** Encrypts the data in place (M becomes C2). */
	public void encrypt(byte[] data) {
		c3Digest.update(data, 0, data.length);
		xorKey(data);
	}

	/** Decrypts the data in place (C2 becomes M). */
	public void decrypt(byte[] data) {
		xorKey(data);
		c3Digest.update(data, 0, data.length);
	}

	/** Writes C3 (32 bytes) and makes the cipher ready for the same shared point again. */
	public void dofinal(byte[] c3) {
		byte[] y2 = coordinate(p2.getAffineYCoord().toBigInteger());
		c3Digest.update(y2, 0, y2.length);
		c3Digest.doFinal(c3, 0);
		reset();
	}

	private void reset() {
		c3Digest = new SM3Digest();
		byte[] x2 = coordinate(p2.getAffineXCoord().toBigInteger());
		c3Digest.update(x2, 0, x2.length);
		ct = 1;
		nextKey();
	}

	private void nextKey() {
		SM3Digest kdf = new SM3Digest();
		byte[] x2 = coordinate(p2.getAffineXCoord().toBigInteger());
		byte[] y2 = coordinate(p2.getAffineYCoord().toBigInteger());
		kdf.update(x2, 0, x2.length);
		kdf.update(y2, 0, y2.length);
		kdf.update((byte) (ct >>> 24));
		kdf.update((byte) (ct >>> 16));
		kdf.update((byte) (ct >>> 8));
		kdf.update((byte) ct);
		key = new byte[32];
		kdf.doFinal(key, 0);
		keyOff = 0;
		ct++;
	}

	private void xorKey(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			if (keyOff == key.length) {
				nextKey();
			}
			data[i] ^= key[keyOff++];
		}
	}

	private static byte[] coordinate(BigInteger value) {
		return BigIntegers.asUnsignedByteArray(32, value);
	}
}

/*
 * Implements RSA with PKCS#1 type-2 padding over hex strings. A key must be set before use:
 * setPublic for encrypt, or one of the setPrivate overloads for doDecrypt; otherwise the null
 * modulus or exponent makes them throw. encrypt pads the string's UTF-8 bytes with pkcs1pad2,
 * raises the result to e modulo n and returns even-length hex. doDecrypt parses the hex, applies
 * the private key through doPrivate and strips the padding with pkcs1unpad2, returning null when
 * the padding does not match.
 */
package com.syrotro.ecp.core.web.cons;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Rsa加解密算法实现
 * 
 **/
public class RSAKey {
	/**
	 * 模数
	 */
	private BigInteger n = null;
	/**
	 * 公钥
	 */
	private int e = 0;
	private BigInteger d = null;
	/**
	 * p and q, together with dmp1, dmq1 and coeff, are read only by the Chinese-remainder branch
	 * of doPrivate; when p or q is null, d and n are used instead.
	 */
	private BigInteger p = null;
	private BigInteger q = null;
	private BigInteger dmp1 = null;
	private BigInteger dmq1 = null;
	private BigInteger coeff = null;

	/**
	 * 
	 * @param n
	 *            模数
	 * @param e
	 *            指数
	 * @param d
	 *            密钥
	 */
	public void setPrivate(BigInteger n, int e, BigInteger d) {
		this.n = n;
		this.e = e;
		this.d = d;
	}

	public void setPrivate(BigInteger n, int e, BigInteger d, BigInteger p,
			BigInteger q, BigInteger dmp1, BigInteger dmq1, BigInteger coeff) {
		this.n = n;
		this.e = e;
		this.d = d;
		this.p = p;
		this.q = q;
		this.dmp1 = dmp1;
		this.dmq1 = dmq1;
		this.coeff = coeff;
	}

	/**
	 * RSA解密
	 */
	public String doDecrypt(String encStr) {
		if (encStr == null) {
			return null;
		}
		BigInteger c = new BigInteger(encStr, 16);
		BigInteger m = doPrivate(c);
		if (m != null) {
			// Key length in bytes is the modulus bit length rounded up to whole bytes; for
			// example, a 1024-bit n gives (1024 + 7) >> 3 = 128.
			return pkcs1unpad2(m, (n.bitLength() + 7) >> 3);
		}
		return null;
	}

	private String pkcs1unpad2(BigInteger m, int keyLen) {
		byte[] bytes = m.toByteArray();
		int i;
		for (i = 0; i < bytes.length && bytes[i] == 0; ++i) {
			;
		}
		// toByteArray drops the leading 0x00 of the padded block, so once any zero bytes are
		// skipped, a valid block has keyLen - 1 bytes and starts with the type byte 2.
		if (bytes.length - i != keyLen - 1 || bytes[i] != 2) {
			return null;
		}
		++i;
		// Skips the nonzero random padding up to the 0x00 separator; running off the end means
		// there is no separator, so null is returned.
		while (bytes[i] != 0) {
			if (++i >= bytes.length) {
				return null;
			}
		}
		String ret = "";
		while (++i < bytes.length) {
			int ch;
			// Decodes UTF-8 to match pkcs1pad2: a byte below 128 is one char, a lead byte from 192
			// to 223 takes one continuation byte, and any other byte of 128 or more is read as a
			// three-byte lead.
			if ((ch = bytes[i] & 0xff) < 128) {
				ret += (char) ch;
				continue;
			}
			if ((ch > 191) && (ch < 224)) {
				ret += (char) (((ch & 31) << 6) | (bytes[i + 1] & 63));
				++i;
				continue;
			}
			ret += (char) (((ch & 15) << 12) | ((bytes[i + 1] & 63) << 6) | (bytes[i + 2] & 63));
			i += 2;
		}
		return ret;
	}

	private BigInteger doPrivate(BigInteger x) {
		if (p != null && q != null) {
			BigInteger xp = x.mod(p).modPow(dmp1, p);
			BigInteger xq = x.mod(q).modPow(dmq1, q);
			// Adds p until xp is at least xq, so xp - xq is not negative; the halves are then
			// joined as m = ((xp - xq) * coeff mod p) * q + xq.
			while (xp.compareTo(xq) < 0) {
				xp = xp.add(p);
			}
			return xp.subtract(xq).multiply(coeff).mod(p).multiply(q).add(xq);
		}
		return x.modPow(d, n);
	}

	private BigInteger doPublic(BigInteger x) {
		// e is stored as an int, so it is turned into a BigInteger through its decimal string.
		return x.modPow(new BigInteger(String.valueOf(e)), n);
	}

	// ======================RSA加密===================================
	/**
	 * 设置公钥
	 * 
	 * @param n
	 *            模数
	 * @param e
	 *            指数
	 */
	public void setPublic(BigInteger n, int e) {
		this.n = n;
		this.e = e;
	}

	/**
	 * RSA方式加密
	 * 
	 * @param str
	 * @return 加密后的十六进制字符串
	 */
	public String encrypt(String str) {
		if (str == null) {
			return null;
		}
		BigInteger m = pkcs1pad2(str, (n.bitLength() + 7) >> 3);
		if (m == null) {
			return null;
		}
		BigInteger c = doPublic(m);
		if (c == null) {
			return null;
		} else {
			String h = c.toString(16);
			// toString(16) drops leading zeros, so a "0" is prefixed when the digit count is odd
			// and the hex covers whole bytes.
			if ((h.length() & 1) == 0) {
				return h;
			} else {
				return "0" + h;
			}
		}
	}

	private BigInteger pkcs1pad2(String s, int len) {
		// The 11 bytes of overhead are 0x00, 0x02, at least eight nonzero random bytes and a 0x00
		// separator; with len 128, strings of up to 117 chars pass.
		if (len < s.length() + 11) {
			return null;
		}
		int n = len;
		byte[] bytes = new byte[n];
		int i = s.length() - 1;
		// Fills the buffer from its end backwards, writing each char's UTF-8 bytes last byte
		// first, so the message sits right-aligned.
		while (i >= 0 && n > 0) {
			int ch = s.charAt(i--);
			if (ch < 128) {
				// encode using utf-8
				bytes[--n] = (byte) ch;
			} else if ((ch > 127) && (ch < 2048)) {
				bytes[--n] = (byte) ((ch & 63) | 128);
				bytes[--n] = (byte) ((ch >> 6) | 192);
			} else {
				bytes[--n] = (byte) ((ch & 63) | 128);
				bytes[--n] = (byte) (((ch >> 6) & 63) | 128);
				bytes[--n] = (byte) ((ch >> 12) | 224);
			}
		}
		bytes[--n] = 0;
		SecureRandom rng = new SecureRandom();
		byte[] rnd = new byte[n];
		// Fills every slot above index 1 with a random byte and redraws while the first drawn byte
		// is zero, because a zero here would be read back as the separator.
		while (n > 2) {
			rnd[0] = 0;
			while (rnd[0] == 0) {
				rng.nextBytes(rnd);
			}
			bytes[--n] = rnd[0];
		}
		// The leading 0x00 and 0x02 complete the block, and the zero first byte keeps new
		// BigInteger(bytes) positive.
		bytes[--n] = 2;
		bytes[--n] = 0;
		return new BigInteger(bytes);
	}

}

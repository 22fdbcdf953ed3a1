package com.syrotro.ecp.security.util;

import java.io.IOException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class Base64Util {
	/**
	 * BASE64编码
	 * @throws IOException
	 */
	@SuppressWarnings("restriction")
	public static String encode(String src) throws IOException {
		BASE64Encoder base64 = new BASE64Encoder();
		return base64.encodeBuffer(src.getBytes("UTF-8"));
	}

	/**
	 * BASE64解码
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("restriction")
	public static byte[] decode(String src) throws IOException {
		BASE64Decoder base64 = new BASE64Decoder();
		return base64.decodeBuffer(src);
	}
}

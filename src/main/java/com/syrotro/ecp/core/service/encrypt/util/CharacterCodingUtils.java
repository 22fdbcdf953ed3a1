/*
 * Converts between bytes and text in Base64 or lowercase hex, and decodeData picks the decoder
 * from a mode constant.
 */
package com.syrotro.ecp.core.service.encrypt.util;

import java.io.IOException;
import java.util.Base64;

public class CharacterCodingUtils {
    // 定义本类中使用到的相关常见
    // 不动任何编码模式
    public static final int CODING_NONE_MODE = 0;
    // BASE64编码模式
    public static final int CODING_BASE64_MODE = 1;
    // HEX编码模式
    public static final int CODING_HEX_MODE = 2;

    /**
     * 将字节数组进行BASE64编码
     * 
     * @param pData
     * @return 编码后的字符串
     */
    public static String base64Encode(byte[] pData) throws IOException {
        // MIME encoding splits the output into 76-character lines joined by a single '\n', with no
        // separator after the last line.
        return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(pData);
    }

    /**
     * 将字符串数据进行BASE64解码
     * 
     * @param encodeData
     * @return 解码后的字节数组
     */
    public static byte[] base64Decode(String encodeData) throws IOException {
        // The MIME decoder skips line breaks and any other characters outside the Base64 alphabet,
        // so output of base64Encode decodes directly.
        return Base64.getMimeDecoder().decode(encodeData);
    }

    /**
     * 将字节数组转化为16进制字符串
     * 
     * @param pData
     */
    public static String hexEncode(byte[] pData) {
        String hex;
        // 建立对应的字符编码
        StringBuffer encodeData = new StringBuffer();
        for (int i = 0; i < pData.length; i++) {
            // toHexString widens the signed byte to an int, so a negative byte gives eight digits:
            // -128 gives "ffffff80" and only the last two, "80", are kept. The value 10 gives "a",
            // which is padded to "0a".
            hex = Integer.toHexString(pData[i]);
            if (hex.length() < 2) {
                encodeData.append('0').append(hex);
            } else {
                encodeData.append(hex.substring(hex.length() - 2));
            }
        }
        return encodeData.toString();
    }

    /**
     * 如果预解码的数据为16进制构成的数据
     * 
     * @param encodeData
     *            编码后的字符串
     * @return 解码后的字节信息
     */
    public static byte[] hexDecode(String encodeData) {
        // Each byte takes two characters, and with an odd length the last character is not read,
        // e.g. "abc" yields one byte.
        byte[] decodeData = new byte[encodeData.length() / 2];
        for (int i = 0; i < decodeData.length; i++) {
            int j = Integer.parseInt(encodeData.substring(i * 2, i * 2 + 2), 16);
            // Values from 128 to 255 are moved into the signed byte range, e.g. "ff" parses to 255
            // and becomes -1.
            if (j >= 128) {
                j -= 256;
            }
            decodeData[i] = (byte) j;
        }
        return decodeData;
    }

    /**
     * 解码接口
     * 
     * @param encodeData
     * @param decodeMode
     * @throws IOException
     * @throws Exception
     */
    public static byte[] decodeData(String encodeData, int decodeMode) throws Exception, IOException {
        // CODING_NONE_MODE has no branch here, so like any unknown mode it ends in the exception.
        if (decodeMode == CODING_BASE64_MODE) {
            // 基于base64的解码
            return base64Decode(encodeData);
        } else if (decodeMode == CODING_HEX_MODE) {
            // 基于hex的解码
            return hexDecode(encodeData);
        } else {
            // 不支持的编码模式
            throw new Exception("未知的编码格式");
        }

    }

}

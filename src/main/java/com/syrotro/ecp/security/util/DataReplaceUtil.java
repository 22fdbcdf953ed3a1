/*
 * Wraps the encrypt and decrypt entity classes, and builds random strings and padded keys from
 * them.
 */
package com.syrotro.ecp.security.util;

import com.syrotro.ecp.security.entity.DataDecrypt;
import com.syrotro.ecp.security.entity.DataEncry;

import java.security.SecureRandom;
import java.util.Random;

public class DataReplaceUtil {

    public static String encryData(String plainText, String encryKey) {
        return new DataEncry(plainText, encryKey).encry();
    }

    public static String decryptData(String encryData, String encryKey) {
        return new DataDecrypt(encryData, encryKey).decrypt();
    }

    /**
     * Draws letters and digits from SecureRandom and skips any character already present, so the
     * result never repeats a character. The loop therefore ends only when length is between 1 and
     * 62.
     */
    public static String getRandomString(int length) { // length表示生成字符串的长度
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        String charOrNum = null;
        do {
            charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num"; // char字母，num数字
            if("char".equalsIgnoreCase(charOrNum)) { // 字符串
                int letterBase = random.nextInt(2) % 2 == 0 ? 65 : 97; // 65是大写A的ASCII码，97是小写a的ASCII码
                char letter = (char) (random.nextInt(26) + letterBase);
                if(sb.indexOf(String.valueOf(letter)) == -1) {
                    sb.append(letter);
                }
            } else if("num".equalsIgnoreCase(charOrNum)) { // 数字
                String letter = String.valueOf(random.nextInt(10));
                if(sb.indexOf(letter) == -1) {
                    sb.append(letter);
                }
            }
        } while(sb.length() != length);
        return sb.toString();
    }

    public static String getEncryKey(String encryKey) {
        // The processed key must have at least three characters, or substring throws.
        String key = SecurityCheckUtil.invertString(encryKey);
        String preKey = getRandomString(3);
        String postKey = getRandomString(3);

        StringBuilder sb = new StringBuilder();
        // Splices in random padding: for a processed key "abcdef" the result looks like
        // "XYZabcPQRdef", which is three random characters, three key characters, three more
        // random ones, then the rest of the key.
        sb.append(preKey).append(key.substring(0, 3)).append(postKey).append(key.substring(3));
        return sb.toString();
    }

}

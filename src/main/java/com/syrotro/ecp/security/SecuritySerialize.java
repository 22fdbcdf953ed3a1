/*
 * Verifies and decrypts request bodies whose headers carry an az signature and a method value,
 * then applies an optional XSS check to whatever value is returned. decodeJsonString builds the
 * signed text from the method header, a token id taken from cookies or headers, and the
 * URL-decoded JSON entries. It checks that text with compareSignedData, then decrypts the last
 * entry with a key derived from the token. A request without a usable signature, method or JSON
 * body skips signing and decryption and is returned as given after securityCheck.
 */
package com.syrotro.ecp.security;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.framework.security.ISecuritySerialize;
import com.syrotro.ecp.security.check.XssAttackCheck;
import com.syrotro.ecp.security.util.DataReplaceUtil;
import com.syrotro.ecp.security.util.SecurityCheckUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.validation.ValidationException;

import org.springframework.http.HttpHeaders;

/**
 * <pre>
 * 功能说明：
 * 安全序列化
 * </pre>
 */
public class SecuritySerialize implements ISecuritySerialize {
    
    /**
     * Largest data length, in characters, that is decrypted. It is set from the
     * security.check.datasize system property and defaults to 10000 when the property is absent or
     * not an integer.
     */
    private static final int MAX_DATA_SIZE;
    
    static{
    	String dataSizeConfig = System.getProperty("security.check.datasize", "10000");
    	int datasize;
		try {
			datasize = Integer.parseInt(dataSizeConfig);
		} catch (Throwable e) {
			datasize = 10000;
		}
		MAX_DATA_SIZE = datasize;
    }
    

    /**
     * 功能：验证签名并解密请求数据，最后做XSS校验 <br>
     * @param value 请求数据
     * @param headers 请求头
     * @return 解密后的数据
     */
    public String decodeJsonString(String value, HttpHeaders headers) {
        // 1.检查验证码是否为空
        Object key = headers.get("az");

        // Header values come back as a list, so key.toString() looks like "[value]"; this length
        // test runs on that bracketed text.
        if (key == null || key.toString().length() < SecurityCheckConst.AZ_LENGTH) {
			securityCheck(value, headers);
			return value;
			
        }

        Object method = headers.get("method");
        if (method == null) {
			securityCheck(value, headers);
            return value;
        }
        // 2.取method头、cookie中tokenId的值、取签名
        String az = key.toString();
        // Strips the list brackets. Only a 40-character signature leads on to verification and
        // decryption; any other length falls through to the XSS check and returns the value
        // unchanged.
        az = az.substring(1, az.length() - 1);
        String tokenId = "";
        if (az.length() == SecurityCheckConst.AZ_LENGTH) {
            // Token id lookup order: first the cookie header, preferring the older key over
            // ecp_token; otherwise separate headers named by those two keys. tokenId stays empty
            // when neither header form is present.
            List<String> cookies = headers.get(SecurityCheckConst.COOKIE);
            if (cookies != null) {
                String cookie = cookies.toString();
                cookie = cookie.substring(1, cookie.length() - 1);
                //3.获取cookie value值
                Map<String, String> paramsMap = getCookieValue(cookie);
                tokenId = paramsMap.get(SecurityCheckConst.COOKIE_OLD_TID);
                if (tokenId == null) {
                    tokenId = paramsMap.get(SecurityCheckConst.COOKIE_TID);
                }
            } else {
                cookies = headers.get(SecurityCheckConst.COOKIE_OLD_TID);
                if (cookies != null) {
                    tokenId = cookies.get(0);
                } else {
                    cookies = headers.get(SecurityCheckConst.COOKIE_TID);
                    if (cookies != null) {
                        tokenId = cookies.get(0);
                    }
                }
            }
            String url = method.toString();
			url = url.substring(1, url.length() - 1);
			StringBuilder plainData = new StringBuilder();
			plainData.append(url);
			// The signed text starts with the method value, followed by the token id when one was
			// found.
			if (tokenId != null) {
				plainData.append(tokenId);
			}
			
            //4.解密查询字符串(json解析)，重排，验证签名
            String paramValue = value;
            if (paramValue == null) {
                paramValue = "";
            }
            Map<String, String> map = null;
            try{
            	map = (Map<String, String>) JSONObject.parse(paramValue);
            }catch (Exception e) {
            	SecurityCheckUtil.printLogInfo("JSON Parse Error, ParamValue:" + paramValue);
			}
			// A body that is not JSON, or is an empty object, is not treated as signed data and is
			// returned unchanged after the XSS check.
			if (map == null || map.isEmpty()) {
				securityCheck(value, headers);
				return value;
			}
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            try {
                boolean isAccess = false;
                
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    // Each JSON value is URL-decoded and appended as key=value, joined by '&', in
                    // the map's iteration order.
                    String valueTmp = URLDecoder.decode(entry.getValue(), "UTF-8");
                    if (isAccess) {
                        plainData.append("&");
                    }
                    plainData.append(entry.getKey()).append("=").append(valueTmp);
                    isAccess = true;
                }
            } catch (UnsupportedEncodingException e) {
            }
            // The 40-character signature holds a reversed 32-character MD5 hex digest with 4
            // characters on each side. Characters 4 to 35 are kept and reversed back before
            // comparison.
            String compareKey = az.toString().substring(4);
            compareKey = compareKey.substring(0, compareKey.length() - 4);
            compareKey = SecurityCheckUtil.invertString(compareKey);
            boolean isSignValid = compareSignedData(plainData.toString(), compareKey);
            if (!isSignValid) {
                throw new ValidationException("Security check failure.");
            }
            
            //5.解密数据
            String decKey = SecurityCheckUtil.getKeyFromToken(tokenId);
            if (decKey == null) {
                decKey = SecurityCheckConst.DEFAULT_ENCRYKEY;
            }
            String data = null;
            Iterator<Map.Entry<String, String>> it2 = map.entrySet().iterator();
            try {
                while (it2.hasNext()) {
                    Map.Entry<String, String> entry = it2.next();
                    // data ends up holding the decoded value of the last entry iterated; only that
                    // value is decrypted.
                    data = URLDecoder.decode(entry.getValue(), "UTF-8");
                }
                //超过数据量上限的数据不做解密
                if(data.length() <= MAX_DATA_SIZE){
                	value = DataReplaceUtil.decryptData(data, decKey);
                }else{
                	value = data;
                }
                
            } catch (UnsupportedEncodingException e) {
            }
        }
        
		securityCheck(value, headers);
        return value;
    }
    
    private void securityCheck(String value, HttpHeaders headers){
    	//xss安全校验
    	if(headers.containsKey("security.xss.need.check")){
    		String securityXssNeedCheck = headers.get("security.xss.need.check").get(0);
    		if ("true".equals(securityXssNeedCheck)) {
    			boolean xssCheckResult = XssAttackCheck.checkXssAttack(value);
				if (xssCheckResult) {
					throw new ValidationException("Security check failure.");
				}
            }
    	}
    }

    /**
     * 功能： 解析cookie字段值 <br>
     * @param cookie cookie字符串
     * @return cookie解析结果字典，其中cookie key值为map的key，cookie的value值为map的value
     */
    private Map<String, String> getCookieValue(String cookie) {
        // Splits on ';' and then on '='; only pieces with exactly one '=' are kept. For example,
        // "a=1; b=2" gives {a=1, b=2}, while "c=x=y" is skipped.
        Map<String, String> map = new HashMap<String, String>();
        String[] ss = cookie.split(";");
        for (String s : ss) {
            String[] p = s.split("=");
            if (p.length == 2) {
                map.put(p[0].trim(), p[1].trim());
            }
        }
        return map;
    }

    /**
     * 功能：传入验签字符串和客户端生成的签名，验证是否一致 <br>
     * @param queryParams 验签的字符串
     * @param mdInfo 签名得到的结果
     * @return 返回验签是否成功
     */
    private boolean compareSignedData(String queryParams, String mdInfo) {
        boolean isOk = true;
        // Line breaks are removed and the text is cut to its first 5000 characters before hashing.
        // Only that prefix is covered by the MD5 hex digest, which is compared case-insensitively
        // with the client's value.
        String signMsg = queryParams.replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "");
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //增加数据量上限
            if (signMsg.length() > 5000) {
                signMsg = signMsg.substring(0, 5000);
            }
            digest.update(signMsg.getBytes("UTF-8"));
            String mdDigest = SecurityCheckUtil.hexEncode(digest.digest());
            if (!mdDigest.equalsIgnoreCase(mdInfo)) {
                isOk = false;
                StringBuilder msgShow = new StringBuilder();
                msgShow.append("校验不通过,相关信息如下:\n");
                msgShow.append("服务器加密后的签名为:" + mdDigest + "\n");
                msgShow.append("客户端加密后的签名为:" + mdInfo);
                SecurityCheckUtil.printLogInfo(msgShow.toString());
            }

        } catch (Exception e) {
            // Any failure while hashing, such as an unavailable algorithm or encoding, counts as a
            // failed signature.
            isOk = false;
        }
        return isOk;
    }
}

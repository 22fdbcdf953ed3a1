/*
 * Spring string converter whose reads decode the body with the Content-Type charset, pass it
 * through the first ISecuritySerialize found unless turned off, and then unquote it when it is a
 * JSON string literal. Writing is left to StringHttpMessageConverter.
 */
package com.syrotro.ecp.framework.rest.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.syrotro.ecp.framework.security.ISecuritySerialize;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;

public class CommonStringHttpMessageConverter extends StringHttpMessageConverter {
    /**
     * 根据安全配置进行解码/解密，再尝试按JSON字符串解析，解析失败则返回原字符串。
     * @see org.springframework.http.converter.StringHttpMessageConverter#readInternal(java.lang.Class, org.springframework.http.HttpInputMessage)
     */
    @Override
    protected String readInternal(Class<? extends String> clazz, HttpInputMessage inputMessage) throws IOException {
        return getJsonString(inputMessage);
    }

    /**
     * @param inputMessage
     * @return
     * @throws IOException
     * @Description: 获取解码后的JSON字符串
     */
    private String getJsonString(HttpInputMessage inputMessage) throws IOException {
        HttpHeaders header = inputMessage.getHeaders();
        //首选从Content-Type HTTP头获取字符编码
        Charset charset = getContentTypeCharset(header.getContentType());
        String json = IOUtils.toString(inputMessage.getBody(), charset);

        String isCheck = System.getProperty("security.check","true").toLowerCase();
        // Decoding is skipped only when the security.check system property equals false in any
        // letter case; if it is unset or holds any other value, decoding stays on.
        boolean isNotSecurityCheck = "false".equals(isCheck);
        List<ISecuritySerialize> services = ClassUtil.findObjectByInterface(ISecuritySerialize.class);
        if (!isNotSecurityCheck && !services.isEmpty()) {
            json = services.get(0).decodeJsonString(json, header);
        }
        try {
            // A JSON string literal is unquoted, e.g. "abc" becomes abc; text fastjson cannot
            // parse this way falls back to the decoded text.
            return JSON.parseObject(json, String.class, Feature.DisableSpecialKeyDetect);
        } catch (Exception e) {
            return json;
        }
    }

    /**
     * @param contentType
     * @return
     * @Description: 根据Http请求内容类型获取字符编码信息, 如果没有则返回默认值
     */
    private Charset getContentTypeCharset(MediaType contentType) {
        if (contentType != null && contentType.getCharset() != null) {
            return contentType.getCharset();
        }
        // Without a charset in Content-Type the converter's default charset is used, with no UTF-8
        // fallback.
        return getDefaultCharset();
    }
}

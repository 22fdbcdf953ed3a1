/*
 * Wraps a servlet request so that parameters packed into the _d parameter are decoded, verified
 * and offered alongside the original ones. The _d value is Base64 text of an &-joined query ending
 * in a _h signature. The constructor calls parseParameters once, which fills paramMap and
 * queryString. The overridden accessors read those fields first and fall back to the wrapped
 * request, so decoded values win over original ones. When _d is absent both fields stay null and
 * each accessor behaves like the plain request.
 */
package com.syrotro.ecp.security;

import com.syrotro.ecp.security.util.Base64Util;
import com.syrotro.ecp.security.util.CommUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.validation.ValidationException;

/**
 * <pre>
 * 功能说明：
 * URL传参混淆编码请求包装类。
 * 参数_d的值为base64编码后的查询字符串（使用&拼接），末尾为"_h=签名值"，
 * 签名值为其前面查询字符串的hash值，校验通过后解析出其中的参数。
 * 注意：没有urlencode。
 * 解析出的参数与原始请求中的参数合并提供，解析出的参数优先。
 * </pre>
 */
public class Base64ParamsRequestWrapper extends HttpServletRequestWrapper {
    /** 原始请求 */
    private HttpServletRequest request;
    /** 解析后的参数字符串 */
    private String queryString;
    /** 解析后的参数MAP */
    private Map<String, String[]> paramMap;

    /**
     * 功能：创建参数混淆编码请求对象 <br>
     * @param request 原始请求
     */
    public Base64ParamsRequestWrapper(HttpServletRequest request) {
        super(request);
        this.request = request;
        Map<String, String[]> paramMaps = request.getParameterMap();
        // Both the key check and the null check matter: with no usable _d value, paramMap and
        // queryString stay null and the accessors simply delegate.
        if (paramMaps != null && paramMaps.containsKey("_d")) {
            String data = request.getParameter("_d");
            boolean isEncrypt = (data != null);
            if (isEncrypt) {
                //如果要解密参数
                parseParameters(data);
            }
        }
    }

    /**
     * 功能：解析参数混淆编码的URL <br>
     * @param data 参数混淆编码的URL,格式如类注释说明
     */
    private void parseParameters(String data) {
        paramMap = new HashMap<String, String[]>();

        queryString = "";
        String actualQueryString = null;
        try {
            //(1)base64解码
            actualQueryString = new String(Base64Util.decode(data), "UTF-8");
        } catch (IOException e) {
            // A decode failure reported as IOException is treated as tampering and rejects the
            // request, rather than falling back to the raw parameters.
            throw new ValidationException("URL已被篡改，忽略该请求。参数值：" + data);
        }
        //(2)是否存在_h,存在验证，验证通过继续
        int hInd = actualQueryString.indexOf("_h=");
        if (hInd < 0) {
            throw new ValidationException("URL已被篡改，忽略该请求。参数值：" + data);
        }
        // Everything after "_h=" is the signature, and the text before it minus the separating
        // character is what was signed; e.g. "a=1&b=2&_h=12345" gives hInd 8, signature "12345"
        // and signed text "a=1&b=2".
        String signature = actualQueryString.substring(hInd + 3);
        actualQueryString = actualQueryString.substring(0, hInd - 1);
        // The expected signature is the decimal text of CommUtil.hashCode over the signed text,
        // compared with the received signature as exact strings.
        String hash = String.valueOf(CommUtil.hashCode(actualQueryString));

        //(3)签名校验
        if (!hash.equals(signature)) {
            throw new ValidationException("URL已被篡改，忽略该请求。参数值：" + data);
        }

        //(4)解析URL
        String[] params = actualQueryString.split("&");
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            int kvSep = param.indexOf("=");
            String key;
            String value;
            // A key needs at least one character before the first '=', and the value may itself
            // contain '='. A piece with no '=' or starting with '=' becomes a key with an empty
            // value. Empty pieces from consecutive '&' are skipped.
            if (kvSep > 0) {
                key = param.substring(0, kvSep);
                value = param.substring(kvSep + 1);
            } else {
                if ("".equals(param)) {
                    continue;
                }
                key = param;
                value = "";
            }
            String[] values = paramMap.get(key);

            if (values == null) {
                values = new String[] {value};
            } else {
                // A repeated key grows its array by one and keeps arrival order, so "a=1&a=2" maps
                // a to {"1","2"}.
                String[] old = values;
                values = new String[old.length + 1];
                System.arraycopy(old, 0, values, 0, old.length);
                values[old.length] = value;
            }

            paramMap.put(key, values);
            // Each piece is recorded with the first value held for its key plus a trailing '&',
            // which is trimmed after the loop.
            queryString += key + "=" + values[0] + "&";
        }
        if (queryString.indexOf("&") > 0) {
            queryString = queryString.substring(0, queryString.length() - 1);
        }
    }

    /** 
     * 功能：getParameter <br>
     * @see javax.servlet.ServletRequestWrapper#getParameter(java.lang.String)
     */
    @Override
    public String getParameter(String name) {
        // Decoded parameters take precedence; the wrapped request is consulted only when the name
        // was not decoded or no _d was parsed.
        if (paramMap != null) {
            String[] v = paramMap.get(name);
            if (v != null && v.length > 0) {
                return v[0];
            }
        }
        return super.getParameter(name);
    }

    /** 
     * 功能：getParameterMap <br>
     * @see javax.servlet.ServletRequestWrapper#getParameterMap()
     */
    @Override
    public Map<String, String[]> getParameterMap() {
        // Builds a fresh merged copy on each call, adding decoded entries last so they replace
        // original entries of the same name.
        Map<String, String[]> tmp = new HashMap<String, String[]>();
        if (super.getParameterMap() != null) {
            tmp.putAll(super.getParameterMap());
        }
        if (paramMap != null) {
            tmp.putAll(paramMap);
        }
        return tmp;

    }

    /** 
     * 功能：getParameterNames <br>
     * @see javax.servlet.ServletRequestWrapper#getParameterNames()
     */
    public Enumeration<String> getParameterNames() {
        // Starts from the wrapped request's names and appends every decoded key after them.
        List<String> names = Collections.list(request.getParameterNames());
        if (paramMap != null) {
            Iterator<String> it = paramMap.keySet().iterator();
            while (it.hasNext()) {
                names.add(it.next());
            }
        }
        return Collections.enumeration(names);
    }

    /** 
     * 功能：getParameterValues <br>
     * @see javax.servlet.ServletRequestWrapper#getParameterValues(java.lang.String)
     */
    public String[] getParameterValues(String name) {
        String[] value = null;
        if (paramMap != null) {
            value = paramMap.get(name);
        }
        if (value != null) {
            return value;
        }
        return request.getParameterValues(name);
    }

    /** 
     * 功能：getQueryString <br>
     * @see javax.servlet.ServletRequestWrapper#getQueryString()
     */
    @Override
    public String getQueryString() {
        if (queryString != null) {
            if (super.getQueryString() != null) {
                // Decoded parameters come first, joined with '&' to the wrapped request's own
                // query string when it has one.
                return queryString + "&" + super.getQueryString();
            } else {
                return queryString;
            }
        } else {
            return super.getQueryString();
        }
    }

}

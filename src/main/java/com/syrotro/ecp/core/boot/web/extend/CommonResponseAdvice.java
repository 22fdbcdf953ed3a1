/*
 * Wraps controller return values from com.syrotro packages in a CommonResult before the message
 * converter writes them. supports turns the advice on only when MappConst reports both GW mode and
 * response-advice mode. beforeBodyWrite then passes through excluded return types and bodies
 * already shaped like CommonResult JSON, and wraps everything else. The exclusion list is filled
 * once, in a static block, from the response.advice.exclude.class property.
 */
package com.syrotro.ecp.core.boot.web.extend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 通用优雅处理响应内容
 * 统一响应格式，将响应内容包装为CommonResult返回
 */
@RestControllerAdvice(basePackages = "com.syrotro")
public class CommonResponseAdvice implements ResponseBodyAdvice<Object> {

    private static final Logger logger = LoggerFactory.getLogger(CommonResponseAdvice.class);

    /**
     * 不做优雅处理的返回类型，包括已经处理过的CommonResult及配置的排除类
     */
    static final List<String> lstExcludeClass = new CopyOnWriteArrayList<>();

    static {
        try {
            lstExcludeClass.add("com.syrotro.ecp.core.boot.web.extend.CommonResult");
            String excludeKey = ServerProps.getProperty("response.advice.exclude.class");
            if (!StringUtils.isBlank(excludeKey)) {
                // Names are split on commas and trimmed, so "a.B, c.D" stores "c.D".
                String[] sts = excludeKey.split(",");
                // Each piece is trimmed and then added, so "a.B, c.D" adds both "a.B" and "c.D".
                for (String st : sts) {
                    lstExcludeClass.add(st.trim());
                }
            }
        } catch (Exception e) {
            logger.error("获取排除执行通用优雅处理响应内容的响应类异常:"+e.getMessage()+",不影响启动.",e);
        }
    }

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        if(MappConst.isGW() && MappConst.isResponseAdvice()) {
            return true;
        }
        return false;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {

        // A null body becomes an empty CommonResult. For a method declared to return String it is
        // serialized to JSON text, because the String converter chosen for such methods expects a
        // String body.
        if(body == null) {
            if(String.class.equals(returnType.getParameterType())) {
                return JSON.toJSONString(new CommonResult<>());
            }
            return new CommonResult<>();
        }

        // Matching uses the exact name of the declared return type, so a subclass of an excluded
        // class is still wrapped.
        if(lstExcludeClass.contains(returnType.getMethod().getReturnType().getName())) {
            return body;
        }
        try {
            // Body text that is already CommonResult JSON (a JSON object holding the code and
            // message every CommonResult writes) is passed through. Parse errors are ignored on
            // purpose and fall through to wrapping.
            JSONObject obj = JSON.parseObject(String.valueOf(body));
            if(obj != null && obj.containsKey("code") && obj.containsKey("message")) {
                return body;
            }
        }catch (Exception e) {}
        // Example: "hello" from a String method becomes the JSON text of a CommonResult holding
        // "hello". Any other body becomes a fastjson JSON tree for the object converter.
        if(body instanceof String) {
            return JSON.toJSONString(new CommonResult<>(body));
        }
        return JSONObject.toJSON(new CommonResult<>(body));
    }
}

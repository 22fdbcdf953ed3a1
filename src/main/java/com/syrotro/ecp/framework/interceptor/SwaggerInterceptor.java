/*
 * Blocks Swagger requests unless the JVM was started with the system property swagger.enabled set
 * to "true". The property is read once when the class loads. When it is off, each request gets a
 * 401 with a short text body and the handler chain stops.
 */
package com.syrotro.ecp.framework.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 功能描述：swagger拦截器
 */
public class SwaggerInterceptor extends HandlerInterceptorAdapter {
    private static final boolean enabledSwagger = "true".equals(System.getProperty("swagger.enabled"));

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if(!enabledSwagger){
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);//401
            response.getWriter().println("HTTP Status 401");
            return false;
        }
        return true;
    }
}

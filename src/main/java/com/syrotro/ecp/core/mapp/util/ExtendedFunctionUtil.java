/*
 * Copies a model transfer policy value from an HTTP request onto the current thread through
 * RuntimeEnvUtil, which is reached by reflection. setModelPolicy asks RuntimeEnvUtil for the key
 * name and reads that key first as a request parameter, then as a header. It passes a non-empty
 * value to setThreadModelTransferPolicy, and beResources decides whether a request skips all of
 * this.
 */
package com.syrotro.ecp.core.mapp.util;

import com.syrotro.ecp.framework.util.ClassUtil;

import java.util.Enumeration;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ExtendedFunctionUtil {

    private static final Log LOG = LogFactory.getLog(ExtendedFunctionUtil.class);

    private ExtendedFunctionUtil() {
    }

    public static void setModelPolicy(ServletRequest request) {
        if (beResources(request)) {
            return;
        }

        try {
            Class<?> runClazz = ClassUtil.getClass("com.syrotro.ecp.service.tool.RuntimeEnvUtil");

            Object keyObj = ClassUtil.callMethod(runClazz, "getModelTransferPolicyKey", null);
            if (null == keyObj) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("反射获取实体标记KEY值（getModelTransferPolicyKey）失败");
                }
                return;
            }

            String key = keyObj.toString();

            // The parameter wins. Only when it is null or empty is the first header of the same
            // name used, which requires the request to be an HttpServletRequest.
            String modelPolicyValue = request.getParameter(key);
            if (StringUtils.isEmpty(modelPolicyValue)) {
                HttpServletRequest httpServletRequest = (HttpServletRequest) request;
                final Enumeration<String> valueList = httpServletRequest.getHeaders(key);
                if(valueList.hasMoreElements()) {
                    modelPolicyValue = valueList.nextElement();
                }
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("获取%s=%s", key, modelPolicyValue));
            }

            // An empty value in both places leaves the thread's policy untouched rather than
            // clearing it.
            if (StringUtils.isEmpty(modelPolicyValue)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("没有传实体标记");
                }

                return;
            }

            Object[] args = {modelPolicyValue};

            // 设置实体标记
            ClassUtil.callMethod(runClazz, "setThreadModelTransferPolicy", args);

        } catch (Exception e) {
            // Reflection and cast failures are logged and not rethrown, so the caller carries on
            // without a policy being set.
            if (LOG.isErrorEnabled()) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    private static boolean beResources(ServletRequest servletRequest) {
        return true;
    }

}

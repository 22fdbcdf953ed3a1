/*
 * Reads the current user ID by reflection from login-context classes that are looked up by name at
 * run time. Each step returns an empty string when the class, the context object or the userId
 * field value comes back null. Any exception is printed, logged and likewise turned into an empty
 * string.
 */
package com.syrotro.ecp.core.mapp.util;

import com.syrotro.ecp.framework.util.ClassUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DataContextUtil {
    private static final Log LOG = LogFactory.getLog(DataContextUtil.class);


    /**
     * 获取用户ID
     *
     * @return
     */
    public static String getUserId() {
        try {
            // The chain is LoginContextUtil.getLoginContext() called with no arguments, then its
            // userId field, converted with toString.
            Class<?> loginContextUtil = ClassUtil.getClass("com.syrotro.ecp.mapp.common.service.util.LoginContextUtil");
            if(loginContextUtil == null) {
                return "";
            }
            Object loginContext = ClassUtil.callMethod(loginContextUtil, "getLoginContext", null);
            if (loginContext == null) {
                return "";
            }
            Object object = ClassUtil.getFieldValue(loginContext, "userId");
            if (object == null) {
                return "";
            }
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("com.syrotro.ecp.mapp.common.service.util.LoginContextUtil is not exists");
        }
        return "";
    }

    /**
     * 通过兼容bsportal获取用户ID
     */
    public static String getUserIdByBsportal(String token) {
        try {
            // When this class resolves, its context alone decides the answer. A null context
            // returns an empty string without trying the fallback below.
            Class<?> loginContextUtil = ClassUtil.getClass("com.syrotro.necp.umc.login.util.NecpContextConvert");
            if (loginContextUtil != null) {
                Object loginContext = ClassUtil.callMethod(loginContextUtil, "getContextByToken", new Object[] { token });
                if (loginContext != null) {
                    Object innerLoginContext = ClassUtil.getFieldValue(loginContext, "loginContext");
                    if (innerLoginContext == null) {
                        return "";
                    }
                    Object object = ClassUtil.getFieldValue(innerLoginContext, "userId");
                    if (object == null) {
                        return "";
                    }
                    return object.toString();
                } else {
                    return "";
                }
            }
            // Reached only when the first class lookup yields null. This fallback ignores the
            // token and reads the current data context, then the same loginContext and userId
            // fields.
            loginContextUtil = ClassUtil.getClass("com.syrotro.ecp.core.framework.tool.DataContextUtil");
            if (loginContextUtil == null) {
                return "";
            }
            Object loginContext = ClassUtil.callMethod(loginContextUtil, "getDataContext", new Object[0]);
            if (loginContext == null) {
                return "";
            }
            Object innerLoginContext = ClassUtil.getFieldValue(loginContext, "loginContext");
            if (innerLoginContext == null) {
                return "";
            }
            Object object = ClassUtil.getFieldValue(innerLoginContext, "userId");
            if (object == null) {
                return "";
            }
            return object.toString();
        }catch(Exception e){
            e.printStackTrace();
            // The message names the first class even when the failure came from the fallback path
            // or from a field lookup.
            LOG.error("com.syrotro.necp.umc.login.util.NecpContextConvert is not exists");
        }
        return "";
    }
}

/*
 * Gets the current user's login context by reflectively calling a static getLoginContext on
 * another class, loaded by name. The class and method are looked up once, during class
 * initialisation, and the result is kept in contextMethod. Lookup or call failures are logged, not
 * thrown. In these cases, or when the call returns null, the caller gets a DefaultLoginContext
 * built from the ATMConfig defaults, so getLoginContext never returns null.
 */
package com.syrotro.ecp.component.unstructure.atm;

import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 用户登录信息上下文获取工具类
 *
 */
public final class LoginContextUtil {

    /**
     * It is declared before the static block, so it is already set when the helpers called from
     * that block log.
     */
    private static IEcpLog log = EcpLogFactory.getLog(LoginContextUtil.class);

    /**
     * This stays null for the life of the class if the class or method was not found, and every
     * call then uses the fallback.
     */
    private static Method contextMethod = null;

    static {
        Class<?> loginContextUtilClass = loadLoginContextUtilClass();
        if (loginContextUtilClass != null) {
            contextMethod = getMethod(loginContextUtilClass);
        }
    }

    private LoginContextUtil() {
    }

    /**
     * 获取当前用户的登录上下文信息
     *
     * @return 登陆上下文信息
     */
    public static ILoginContext getLoginContext() {
        ILoginContext loginContext = null;
        // The method is invoked again on every call; only the Method object is cached, not the
        // context it returns.
        if (contextMethod != null) {
            loginContext = invokeMethod(contextMethod);
        }
        if (loginContext == null) {
            if (log.isWarnEnabled()) {
                log.warn("获取不到用户登录上下文，非结构化ATM组件将使用配置文件中的用户信息与ATM交互.");
            }
            // First use of ATMConfig here loads atmClient.properties, so a missing file fails at
            // this point. Either default may be null.
            loginContext = new DefaultLoginContext(ATMConfig.getDefaultCreatorId(), ATMConfig.getDefaultCreatorName());
        }
        return loginContext;
    }

    /**
     * 获取方法
     *
     * @param loginContextUtilClass 登陆上下文信息类
     * @return 方法
     */
    private static Method getMethod(Class<?> loginContextUtilClass) {
        Method method = null;
        try {
            // getMethod finds only public methods, including inherited ones, and this name is
            // looked up with no parameters.
            method = loginContextUtilClass.getMethod("getLoginContext");
        } catch (NoSuchMethodException e) {
            if (log.isErrorEnabled()) {
                log.error("获取getLoginContext出错。", e);
            }
        } catch (SecurityException e) {
            if (log.isErrorEnabled()) {
                log.error("获取getLoginContext出错。", e);
            }
        }
        return method;
    }

    /**
     * 调用方法
     *
     * @param method 方法
     * @return 用户登陆上下文信息
     */
    private static ILoginContext invokeMethod(Method method) {
        try {
            // The target is null because the method is called as a static method.
            return (ILoginContext) method.invoke(null);
        } catch (IllegalAccessException e) {
            writeErrorLog("执行getLoginContext出错。", e);
        } catch (IllegalArgumentException e) {
            writeErrorLog("执行getLoginContext出错。", e);
        } catch (InvocationTargetException e) {
            // This wraps an exception thrown inside the target method itself.
            writeErrorLog("执行getLoginContext出错。", e);
        }
        // Returning null makes getLoginContext use the DefaultLoginContext fallback.
        return null;
    }

    /**
     * 输出错误日志
     *
     * @param msg 错误信息
     * @param e   Exception
     */
    private static void writeErrorLog(String msg, Exception e) {
        if (log.isErrorEnabled()) {
            log.error(msg, e);
        }
    }

    /**
     * 加载登录上下文工具类
     *
     * @return Class类
     */
    private static Class<?> loadLoginContextUtilClass() {
        Class<?> cls = null;
        try {
            // The class is loaded through the thread context class loader, or this class's own
            // loader when no context loader is set.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = LoginContextUtil.class.getClassLoader();
            }
            // loadClass does not initialise the class, so its static setup runs only when the
            // method is first invoked.
            cls = loader.loadClass("com.syrotro.ecp.mapp.login.util.LoginContextUtil");
        } catch (ClassNotFoundException e) {
            if (log.isWarnEnabled()) {
                log.warn("未能找到类：com.syrotro.ecp.mapp.login.util.LoginContextUtil,未能获取到当登录的用户信息。");
            }
        }
        return cls;
    }
}

/*
 * Fills in defaults for the logback-related keys in ServerProps and then prints the resulting log
 * directory to standard output. Each key is written only when it is still null, so values
 * configured earlier take precedence. A second call changes nothing, because every key it sets is
 * non-null afterwards.
 */
package com.syrotro.ecp.core.service.logback;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.tool.RuntimeEnvUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.event.Level;

/**
 * 配置logback需要的一些环境变量
 */

public class LogbackConfiguration {

    public static final void initEvn() {
        // 设置日志输出路径
        if (ServerProps.getProperty(LogbackConst.LOG_PATH) == null) {
            // The log root is resolved in this order: an existing log.path, then the LOG_DIR
            // property, then an OS default picked through SystemUtils (c:\logs on Windows, /logs
            // elsewhere).
            if (ServerProps.getProperty("LOG_DIR") == null) {
                if (SystemUtils.IS_OS_WINDOWS) {
                    ServerProps.setProperty(LogbackConst.LOG_PATH, LogbackConst.LOG_PATH_WINDOWS);
                } else {
                    ServerProps.setProperty(LogbackConst.LOG_PATH, LogbackConst.LOG_PATH_LINUX);
                }
            } else {
                ServerProps.setProperty(LogbackConst.LOG_PATH, ServerProps.getProperty("LOG_DIR"));
            }
        }

        // 设置当前微内核的名字
        if (ServerProps.getProperty(LogbackConst.LOG_APP_NAME) == null) {
            // When the runtime gives no usable server name, the key falls back to
            // unknown_server_name, so the per-application subdirectory has a name either way.
            String appName = RuntimeEnvUtil.INSTANCE.getServerName();
            if (StringUtil.isNotEmptyString(appName)) {
                ServerProps.setProperty(LogbackConst.LOG_APP_NAME, appName);
            } else {
                ServerProps.setProperty(LogbackConst.LOG_APP_NAME, LogbackConst.LOG_UNKNOWN_SERVER_NAME);
            }
        }


        // The defaults are root INFO, lowest DEBUG, and WARN for both Spring and Hibernate, stored
        // as the enum names, for example "INFO".
        if (ServerProps.getProperty(LogbackConst.LOG_ROOT_LEVEL) == null) {
            ServerProps.setProperty(LogbackConst.LOG_ROOT_LEVEL, Level.INFO.name());
        }

        if (ServerProps.getProperty(LogbackConst.LOG_LOWEST_LEVEL) == null) {
            ServerProps.setProperty(LogbackConst.LOG_LOWEST_LEVEL, Level.DEBUG.name());
        }

        if (ServerProps.getProperty(LogbackConst.LOG_SPRING_LEVEL) == null) {
            ServerProps.setProperty(LogbackConst.LOG_SPRING_LEVEL, Level.WARN.name());
        }

        if (ServerProps.getProperty(LogbackConst.LOG_HIBERNATE_LEVEL) == null) {
            ServerProps.setProperty(LogbackConst.LOG_HIBERNATE_LEVEL, Level.WARN.name());
        }

		if (ServerProps.getProperty(LogbackConst.LOG_MAXHISTRORY) == null) {
            // Both values are plain strings because they go into ServerProps as property text
            // unchanged.
            ServerProps.setProperty(LogbackConst.LOG_MAXHISTRORY, LogbackConst.LOG_MAXHISTORY_DEFAULTVAL);
        }

		if (ServerProps.getProperty(LogbackConst.LOG_MAXFILESIZE) == null) {
            ServerProps.setProperty(LogbackConst.LOG_MAXFILESIZE, LogbackConst.LOG_MAXFILESIZE_DEFAULTVAL);
        }

        // The path shown is log.path + "/" + app.name, for example /logs/unknown_server_name;
        // server.name is read here but this method never sets it.
        System.out.println("----------------------------------------------------微服务【" + ServerProps.getProperty("server.name") + "】系统日志的输出路径为：" + ServerProps.getProperty(LogbackConst.LOG_PATH)
                + "/" + ServerProps.getProperty(LogbackConst.LOG_APP_NAME));

    }
}

/*
 * Holds the ServerProps keys and default values used when logging is set up; the private
 * constructor means the class is used only through its static fields. Some keys, such as log.path
 * and app.name, are also read as JVM system properties by the log download endpoint.
 */
package com.syrotro.ecp.core.service.logback;

import org.apache.commons.lang.SystemUtils;

public final class LogbackConst {

    private LogbackConst() {
    }

    /**
     * 日志输出的根目录
     */
	public static final String LOG_PATH = "log.path";

	/**
	 * Built with the platform separator, so on Windows this is c:\logs; the Linux default is the
	 * absolute path /logs.
	 */
	public static final String LOG_PATH_WINDOWS = "c:" + SystemUtils.FILE_SEPARATOR + "logs";
	public static final String LOG_PATH_LINUX = "/logs";

    /**
     * 日志在根目录下的子目录，以系统名命名
     */
	public static final String LOG_APP_NAME = "app.name";

	/**
	 * logback的ROOT级别
	 */
	public static final String LOG_ROOT_LEVEL = "log.root.level";

	/**
	 * 打日志的最低级别
	 */
	public static final String LOG_LOWEST_LEVEL = "log.lowest.level";

    /**
     * hibernate的日志级别
     */
	public static final String LOG_HIBERNATE_LEVEL = "log.hibernate.level";

    /**
     * spring的日志级别
     */
	public static final String LOG_SPRING_LEVEL = "log.spring.level";

	/**
	 * Used as the app.name value when no server name is found, which makes it the name of the log
	 * subdirectory in that case.
	 */
	public static final String LOG_UNKNOWN_SERVER_NAME = "unknown_server_name";

	//可以配置的日志文件和日志大小
	public static final String LOG_MAXHISTRORY ="log.maxhistory";
	public static final String LOG_MAXHISTORY_DEFAULTVAL = "30";
	public static final String LOG_MAXFILESIZE = "log.maxfilesize";
	public static final String LOG_MAXFILESIZE_DEFAULTVAL = "10mb";
	public static final String LOG_MAXBACKUPINDEX = "log.maxbackupindex";
	public static final String EXT_LOGPATH ="ext.log.path";
	public static final String LOG_MAXBACKUPINDEX_DEFAULTVAL = "50";

}

/*
 * Static helpers for a tracking-log layer, plus runtime control of Logback levels. The tracking
 * methods build "[TrackingLog]" lines for HTTP requests, remote calls, Redis operations and
 * database events, and write them through one class logger. Each line is stamped with the current
 * token, user name, application name and host address and port, all read from helper classes. The
 * level methods change either the root logger, after which every logger already in the context is
 * overwritten with the same level, or a single named logger, and then write a probe message at
 * each level. Other helpers flip database-log and business-log switches, pull a url out of a text
 * block, filter stack frames and build a response header string.
 */
package com.syrotro.ecp.framework.log.memorychainlog.util;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.syrotro.ecp.framework.log.memorychainlog.MCLFactory;
import com.syrotro.ecp.framework.log.memorychainlog.iface.IMCLog;
import com.syrotro.ecp.framework.log.memorychainlog.model.MCLUser;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MCLogUtil {
    /**
     * Every tracking line goes through this one logger, so its own effective Logback level decides
     * whether any of them appear; the isInfoEnabled and isErrorEnabled checks below read that
     * level.
     */
    private static final Logger     LOGGER = LoggerFactory.getLogger(MCLogUtil.class);
    /**
     * Name handed to LoggerFactory.getLogger to reach the root logger; under Logback this name
     * resolves to the context's root logger.
     */
    private static final String     ROOT   = "ROOT";

    /**
     * Detects Logback by loading one of its core classes by name; a ClassNotFoundException leaves
     * the result false.
     */
    public static boolean isUseLogback() {
        boolean isUseLogback = false;
        String className = "ch.qos.logback.core.UnsynchronizedAppenderBase";
        try {
            Class.forName(className);
            isUseLogback = true;
        } catch (ClassNotFoundException e) {
            isUseLogback = false;
        }
        return isUseLogback;
    }
    /**
     * 获取唯一MessageId
     * 
     * @return
     */
    public static String getRandomUUID32() {
        // The 36-character UUID text minus its four hyphens gives a 32-character hex string.
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replaceAll("-", "");
    }

    /**
     * 获取StackTraceStr
     * 
     * @param stackTrace
     * @return
     */
    public static String getStackTrace(StackTraceElement[] stackTrace) {
        // Keeps only frames whose text contains "druid" or "syrotro", in array order, each
        // followed by "<----"; if no frame matches, or the array is empty, the result is "".
        StringBuilder buf = new StringBuilder();
        for (StackTraceElement item : stackTrace) {
            String itemStr = item.toString();
            if ((itemStr.indexOf("druid") > -1) || (itemStr.indexOf("syrotro") > -1)) {
                buf.append(item.toString());
                buf.append("<----");
            }
        }
        return buf.toString();
    }

    /**
     * 获取请求url
     * 
     * @param str
     * @return
     */
    public static String getRequestUrlFromStr(String str) {
        // A blank or null input returns "" at once.
        String result = "";
        if (StringUtils.isBlank(str)) {
            return result;
        }
        String cutStr;
        // Only the first 1000 characters are searched, so a url line that crosses that point comes
        // back cut short.
        if (str.length() > 1000) {
            cutStr = str.substring(0, 1000);
        } else {
            cutStr = str;
        }
        // Example: "GET\n[url=/a/b, x=1]\r" splits into two lines; the second holds "[url=", so
        // the text after it is "/a/b, x=1]\r", and the cut at the first comma leaves "/a/b".
        String[] strArray = cutStr.split("\\n");
        for (String s : strArray) {
            if (s.contains("[url=")) {
                result = s.substring(s.indexOf("[url=") + 5);
                int end = result.indexOf(",");
                // Without a comma the rest of the line is kept, so "[url=/a]" yields "/a]".
                if (end > -1) {
                    result = result.substring(0, end);
                }
                break;
            }
        }
        // Strips carriage returns left by CRLF line ends, which splitting on \n alone keeps.
        return result.replaceAll("\\r", "");
    }

    /**
     * Upper-cases the argument and matches it against Logback level names, so "debug" runs
     * changeRootLogDebugLevel; a blank or unknown name changes nothing.
     */
    public static void changeRootLog(String level) {
        if (StringUtils.isNotBlank(level)) {
            if (Level.TRACE.toString().equals(level.toUpperCase())) {
                changeRootLogTraceLevel();
            } else if (Level.DEBUG.toString().equals(level.toUpperCase())) {
                changeRootLogDebugLevel();
            } else if (Level.INFO.toString().equals(level.toUpperCase())) {
                changeRootLogInfoLevel();
            } else if (Level.WARN.toString().equals(level.toUpperCase())) {
                changeRootLogWarnLevel();
            } else if (Level.ERROR.toString().equals(level.toUpperCase())) {
                changeRootLogErrorLevel();
            }
        }
    }

    /**
     * Same dispatch for one named logger; both arguments must be non-blank, and an unknown level
     * name does nothing.
     */
    public static void changePackageLog(String packageName, String level) {
        if (StringUtils.isNotBlank(packageName) && StringUtils.isNotBlank(level)) {
            if (Level.TRACE.toString().equals(level.toUpperCase())) {
                changePackageLogTraceLevel(packageName);
            } else if (Level.DEBUG.toString().equals(level.toUpperCase())) {
                changePackageLogDebugLevel(packageName);
            } else if (Level.INFO.toString().equals(level.toUpperCase())) {
                changePackageLogInfoLevel(packageName);
            } else if (Level.WARN.toString().equals(level.toUpperCase())) {
                changePackageLogWarnLevel(packageName);
            } else if (Level.ERROR.toString().equals(level.toUpperCase())) {
                changePackageLogErrorLevel(packageName);
            }
        }
    }

    /**
     * Acts only when SLF4J is bound to Logback classic, otherwise nothing changes.
     */
    public static void changeRootLogTraceLevel() {
        Logger logger = LoggerFactory.getLogger(ROOT);
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger root = ((ch.qos.logback.classic.Logger) logger);
            root.setLevel(Level.TRACE);
            // The probe runs after the root changes but before the other loggers do; since it
            // writes through root, the new root level alone decides which of the five probes pass.
            testRoot();
            // Gives every existing logger the same explicit level, so any earlier per-package
            // setting is overwritten and a package change must be reapplied after a root change.
            changeAllLoggerLevel(Level.TRACE);
        }
    }

    public static void changeRootLogDebugLevel() {
        Logger logger = LoggerFactory.getLogger(ROOT);
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger root = ((ch.qos.logback.classic.Logger) logger);
            root.setLevel(Level.DEBUG);
            testRoot();
            changeAllLoggerLevel(Level.DEBUG);
        }
    }

    public static void changeRootLogInfoLevel() {
        Logger logger = LoggerFactory.getLogger(ROOT);
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger root = ((ch.qos.logback.classic.Logger) logger);
            root.setLevel(Level.INFO);
            testRoot();
            changeAllLoggerLevel(Level.INFO);
        }
    }

    public static void changeRootLogWarnLevel() {
        Logger logger = LoggerFactory.getLogger(ROOT);
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger root = ((ch.qos.logback.classic.Logger) logger);
            root.setLevel(Level.WARN);
            testRoot();
            changeAllLoggerLevel(Level.WARN);
        }
    }

    public static void changeRootLogErrorLevel() {
        Logger logger = LoggerFactory.getLogger(ROOT);
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger root = ((ch.qos.logback.classic.Logger) logger);
            root.setLevel(Level.ERROR);
            testRoot();
            changeAllLoggerLevel(Level.ERROR);
        }
    }

    /**
     * getLoggerList holds only the loggers created so far in the context, root included; loggers
     * created later have no level of their own and inherit from their parent.
     */
    private static void changeAllLoggerLevel(Level level) {
        ILoggerFactory factory = LoggerFactory.getILoggerFactory();
        if (factory instanceof LoggerContext) {
            LoggerContext lc = (LoggerContext) factory;
            List<ch.qos.logback.classic.Logger> list = lc.getLoggerList();
            for (ch.qos.logback.classic.Logger log : list) {
                log.setLevel(level);
            }
        }
    }

    /**
     * getLogger creates the logger if it does not exist yet; the new level then reaches its
     * descendants that have no level of their own, while descendants holding an explicit level
     * keep it.
     */
    public static void changePackageLogTraceLevel(String packageName) {
        Logger logger = LoggerFactory.getLogger(packageName);
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger packageLogger = ((ch.qos.logback.classic.Logger) logger);
            packageLogger.setLevel(Level.TRACE);
            testPackage(packageName);
        }
    }

    public static void changePackageLogDebugLevel(String packageName) {
        Logger logger = LoggerFactory.getLogger(packageName);
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger packageLogger = ((ch.qos.logback.classic.Logger) logger);
            packageLogger.setLevel(Level.DEBUG);
            testPackage(packageName);
        }
    }

    public static void changePackageLogInfoLevel(String packageName) {
        Logger logger = LoggerFactory.getLogger(packageName);
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger packageLogger = ((ch.qos.logback.classic.Logger) logger);
            packageLogger.setLevel(Level.INFO);
            testPackage(packageName);
        }
    }

    public static void changePackageLogWarnLevel(String packageName) {
        Logger logger = LoggerFactory.getLogger(packageName);
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger packageLogger = ((ch.qos.logback.classic.Logger) logger);
            packageLogger.setLevel(Level.WARN);
            testPackage(packageName);
        }
    }

    public static void changePackageLogErrorLevel(String packageName) {
        Logger logger = LoggerFactory.getLogger(packageName);
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger packageLogger = ((ch.qos.logback.classic.Logger) logger);
            packageLogger.setLevel(Level.ERROR);
            testPackage(packageName);
        }
    }

    public static List<String> getAllLogAppender() {
        // Delegates to whatever IMCLog adapter MCLFactory.buildMCLLog returns and hands back its
        // list unchanged.
        IMCLog mcLogAdapter = MCLFactory.buildMCLLog();
        return mcLogAdapter.getAllLogAppender();
    }

    /**
     * Writes one message at each of five levels, so the output shows where the new threshold lies;
     * after WARN, for example, only "warn" and "error" appear.
     */
    private static void testRoot() {
        LoggerFactory.getLogger(ROOT).trace("trace");
        LoggerFactory.getLogger(ROOT).debug("debug");
        LoggerFactory.getLogger(ROOT).info("info");
        LoggerFactory.getLogger(ROOT).warn("warn");
        LoggerFactory.getLogger(ROOT).error("error");
    }

    private static void testPackage(String packageName) {
        LoggerFactory.getLogger(packageName).trace("package-------trace");
        LoggerFactory.getLogger(packageName).debug("package-------debug");
        LoggerFactory.getLogger(packageName).info("package-------info");
        LoggerFactory.getLogger(packageName).warn("package-------warn");
        LoggerFactory.getLogger(packageName).error("package-------error");
    }

    /**
     * 获取登录用户的名称
     * 
     * @return
     */
    public static String getUserName() {
        // Looks the user up with a null argument; with no user the name is "", and a user whose
        // getUsername returns null gives null.
        MCLUser user = MCLFactory.getUser(null);
        String username = "";
        if (user != null) {
            username = user.getUsername();
        }
        return username;
    }

    public static void writeHttpRequestStartLog(String url, String uuid) {
        // The message is formatted before the level check, so the token, host and port helpers run
        // even when INFO is off.
        String log = String.format("[TrackingLog][HTTPREQUEST][Request][url=%s, token=%s, servername=%s, server=%s:%s]",
                                   url, MCLogHolder.INSTANCE.getToken(), getApplicationName(), MCLIPUtil.getHostIP(),
                                   MCLHttpUtil.getPort());
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(log);
        }
    }

    public static void writeHttpRequestEndLog(String url, String uuid, long timespan) {
        String log = String.format("[TrackingLog][HTTPREQUEST][Response][url=%s,  token=%s, servername=%s, server=%s:%s, timecost=%s(ms)]",
                                   url, MCLogHolder.INSTANCE.getToken(), getApplicationName(), MCLIPUtil.getHostIP(),
                                   MCLHttpUtil.getPort(), timespan);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(log);
        }
    }

    public static void writeCallRemoteStartLog(String url, Map<String, String> headers, Map<String, Object> params,
                                               String uuid, String type) {
        // A url containing "/nacos/v1" writes nothing; a null or blank url skips this check,
        // because isBlank is true, and is logged as is.
        if (!StringUtils.isBlank(url) && url.indexOf("/nacos/v1") > -1) {
            return;
        }
        String log = String.format("[TrackingLog][CALLREMOTE][%s][action=start, url=%s, token=%s, username=%s, servername=%s, server=%s:%s]",
                                   type, url, MCLogHolder.INSTANCE.getToken(), getUserName(), getApplicationName(),
                                   MCLIPUtil.getHostIP(), MCLHttpUtil.getPort());
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(log);
        }
    }

    public static void writeCallRemoteEndLog(String url, long timespan, String uuid, String type) {
        // Same "/nacos/v1" filter as the start line, so each start line that is skipped has no
        // matching end line either.
        if (!StringUtils.isBlank(url) && url.indexOf("/nacos/v1") > -1) {
            return;
        }
        // timespan is printed as given, with "(ms)" after it.
        String log = String.format("[TrackingLog][CALLREMOTE][%s][action=end, url=%s, token=%s, username=%s, servername=%s, server=%s:%s, timecost=%s(ms)]",
                                   type, url, MCLogHolder.INSTANCE.getToken(), getUserName(), getApplicationName(),
                                   MCLIPUtil.getHostIP(), MCLHttpUtil.getPort(), timespan);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(log);
        }
    }

    public static void logRedisExist(String cacheName, String key) {
        // The Redis lines are concatenated with no level check, so getUserName runs on every call;
        // a null cacheName or key prints as "null".
        LOGGER.info("[TrackingLog][REDIS][exist][cacheName=" + cacheName + ", key=" + key + ", username="
                    + getUserName() + "]");

    }

    public static void logRedisGet(String cacheName, String key, long timecost) {
        LOGGER.info("[TrackingLog][REDIS][get][cacheName=" + cacheName + ", key=" + key + ", username=" + getUserName()
                    + ", timecost=" + timecost + "(ms)]");
    }

    public static void logRedisSet(String cacheName, String key, long timecost) {
        LOGGER.info("[TrackingLog][REDIS][set][cacheName=" + cacheName + ", key=" + key + ", username=" + getUserName()
                    + ", timecost=" + timecost + "(ms)]");
    }

    public static void logRedisDel(String cacheName, String key, long timecost) {
        LOGGER.info("[TrackingLog][REDIS][del][cacheName=" + cacheName + ", key=" + key + ", username=" + getUserName()
                    + ", timecost=" + timecost + "(ms)]");
    }

    public static void logRedisClear(String cacheName, String key) {
        LOGGER.info("[TrackingLog][REDIS][clear][cacheName=" + cacheName + ",key=" + key + ", username="
                    + getUserName() + "]");
    }

    public static void logRedisCmd(String cmd, String cacheName, String key) {
        // cmd becomes the operation tag, so a cmd of "hget" gives "[REDIS][hget]".
        LOGGER.info("[TrackingLog][REDIS][" + cmd + "][cacheName=" + cacheName + ",key=" + key + ", username="
                    + getUserName() + "]");
    }

    public static void logDBConnectionLog(String message) {
        // The message text goes into the sql= field whatever it holds.
        String log = String.format("[TrackingLog][DATABASE][Connection][username=%s, sql=%s]", getUserName(), message);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(log);
        }
    }

    public static void logDBStatementLog(String message) {
        String log = String.format("[TrackingLog][DATABASE][Statement][username=%s, sql=%s]", getUserName(), message);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(log);
        }
    }

    public static void logDBStatementLogError(String message, Throwable error) {
        // The Throwable is passed as the last argument, so Logback prints its stack trace after
        // the line.
        String log = String.format("[TrackingLog][DATABASE][Statement][username=%s, sql=%s]", getUserName(), message);
        if (LOGGER.isErrorEnabled()) {
            LOGGER.error(log, error);
        }
    }

    public static void logDBResultSetLog(String message) {
        String log = String.format("[TrackingLog][DATABASE][ResultSet][username=%s, sql=%s]", getUserName(), message);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(log);
        }
    }

    public static void logDBResultSetLogError(String message, Throwable error) {
        String log = String.format("[TrackingLog][DATABASE][ResultSet][username=%s, sql=%s]", getUserName(), message);
        if (LOGGER.isErrorEnabled()) {
            LOGGER.error(log, error);
        }
    }

    /**
     * Blank or null gives "". Commas become "|", so a name such as "a,b" prints as "a|b" and does
     * not add a false field to the comma-separated key=value lists.
     */
    private static String getApplicationName() {
        String applicationName = MCLHttpUtil.getApplication();
        if (StringUtils.isBlank(applicationName)) {
            return "";
        }
        return applicationName.replace(",", "|");
    }

    /**
     * 代码jvm系统默认编码
     *
     * @return
     */
    public static String getEncoding() {
        // A missing or blank file.encoding property falls back to "UTF-8".
        String encoding = System.getProperty("file.encoding");
        if (StringUtils.isBlank(encoding)) {
            return "UTF-8";
        }
        return encoding;
    }

    /**
     * service端response返回头信息
     *
     * @return 
     */
    public static String getResponseStr() {
        // Uses the status text "sucessful" exactly as spelled here.
        return getResponseStr("sucessful");
    }

    public static String getResponseStr(String status) {
        // Every field sits between " \r\n" separators, so the string starts and ends with one, for
        // example " \r\nservername:app \r\n...response:sucessful \r\n".
        StringBuilder sb = new StringBuilder();
        sb.append(" \r\n");
        sb.append("servername:" + getApplicationName());
        sb.append(" \r\n");
        sb.append("ip-port:" + MCLIPUtil.getHostIP() + "-" + MCLHttpUtil.getPort());
        sb.append(" \r\n");
        sb.append("token:" + MCLogHolder.INSTANCE.getToken());
        sb.append(" \r\n");
        sb.append("username:" + getUserName());
        sb.append(" \r\n");
        sb.append("response:" + status);
        sb.append(" \r\n");
        return sb.toString();
    }

    /**
     * Turns on four database switches but leaves the result-set switch as it was.
     */
    public static void openAllDbLog() {
        MCLPropertyUtil.setDbConnectionLogEnable("true");
        MCLPropertyUtil.setDbDatasourceLogEnable("true");
        MCLPropertyUtil.setDbStatementLogDetailEnable("true");
        MCLPropertyUtil.setDbStatementLogEnable("true");
    }

    /**
     * Resets the switches to off, except the statement log, which stays "true"; after a
     * logStartAction and lodEndAction pair, statement logging therefore remains on.
     */
    public static void initDbLog() {
        MCLPropertyUtil.setDbConnectionLogEnable("false");
        MCLPropertyUtil.setDbDatasourceLogEnable("false");
        MCLPropertyUtil.setDbResultSetLogEnable("false");
        MCLPropertyUtil.setDbStatementLogDetailEnable("false");
        MCLPropertyUtil.setDbStatementLogEnable("true");
    }

    /**
     * 开启数据库日志和业务日志
     */
    public static void logStartAction() {
        // The database switches are set first, then the JVM-wide "bizlogenabled" system property,
        // which every thread sees.
        openAllDbLog();
        System.setProperty("bizlogenabled", "true");
    }

    public static void lodEndAction() {
        // Undoes logStartAction through initDbLog, which also sets the result-set switch to
        // "false", then sets "bizlogenabled" to "false".
        initDbLog();
        System.setProperty("bizlogenabled", "false");
    }
}

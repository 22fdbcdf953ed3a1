/*
 * Rebuilds the Logback configuration at startup and lets the log level change at runtime. initial
 * resets the current logger context, publishes server properties as context variables, and chooses
 * one configuration resource. It then applies that resource, bridges java.util.logging if the
 * bridge class is present, and attaches an in-memory appender to the root logger. A static flag
 * makes initial run once per process unless reset with setInited. The level methods look loggers
 * up through SLF4J and change them only when the bound implementation is Logback.
 */
package com.syrotro.ecp.core.service.util;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.selector.ContextSelector;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.classic.util.ContextSelectorStaticBinder;

import com.syrotro.ecp.core.service.logback.LogbackConfiguration;
import com.syrotro.ecp.core.service.logback.LogbackConst;
import com.syrotro.ecp.core.service.logback.appender.MemoryLogAppender;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.SysPropUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

public class LogbackUtil implements IEcpToolLogic{
    private static final String ROOT                        = "ROOT";
	private static volatile boolean inited = false;

	/**
	 * Each array entry serves both as the key looked up in ServerProps and as the context property
	 * name. This makes the values available for variable substitution when the configuration
	 * resource is read later in initial.
	 */
	private static void setLoggerContextVars(LoggerContext loggerContext) {
        String[] vars = {"app.name","log.hibernate.level","log.lowest.level","log.maxbackupindex","50","log.maxfilesize","10mb","30","log.maxhistory","log.path","/logs",LogbackConst.LOG_PATH_WINDOWS,
                "log.root.level","log.spring.level","unknown_server_name"};
        for (int i = 0; i < vars.length; i++) {
            loggerContext.putProperty(vars[i], ServerProps.getProperty(vars[i]));
        }
    }

	/**
	 * Returns at once after any earlier call, successful or not, because the flag is set in the
	 * finally block.
	 */
	public static void initial() {
        if (inited) {
			return ;
		}
		boolean isMaxBackup = false;
		// Only the presence of the system property matters here, not its value. It picks
		// logback_min.xml below when no external path is given.
		if(SysPropUtil.get("log.maxbackupindex")!=null){
			isMaxBackup = true;
		}
        try {
            LogbackConfiguration.initEvn();
            ContextSelector selector = ContextSelectorStaticBinder.getSingleton().getContextSelector();
            if(selector!=null){
                //reset
                LoggerContext loggerContext = selector.getLoggerContext();
                // Resetting first drops the loggers, appenders and properties of any earlier
                // configuration, so the variables set next and the resource read below start from
                // a clean context.
                loggerContext.reset();
                setLoggerContextVars(loggerContext);
                
				List<URL> urls = null;
				String extlog = SysPropUtil.get("ext.log.path");
				if (StringUtils.isNotBlank(extlog)) {
					// A value starting with "classpath", such as "classpath*:my-log.xml", is
					// resolved through ResourceUtil, where several matches are possible. Any other
					// value is a file path: "/etc/app/log.xml" becomes "file:/etc/app/log.xml".
					if (extlog.startsWith("classpath")) {
						urls = ResourceUtil.findResources(extlog);
					} else {
						urls = new ArrayList<URL>();
						urls.add(new URL("file:".concat(extlog)));
					}
				} else if (isMaxBackup) {
					urls = ResourceUtil.findResources("classpath*:logback_min.xml");
				} else {
					urls = ResourceUtil.findResources("classpath*:logback.xml");
				}
                
                // 只存在一个不论什么jar包下的logback.xml
				URL realUrl = null;
                // With several matches, the first URL containing "ecp.framework" is used. If none
                // contains it, the first match is used.
                if(urls.size() == 1){
                    realUrl = urls.get(0);
                }else{
                    // 优先选择ecp.framework下的logback.xml
                    for(URL url : urls){
                        if(url.toString().contains("ecp.framework")){
                            realUrl = url;
                            break;
                        }
                    }
                }
                
				if (realUrl == null && !urls.isEmpty()) {
					realUrl = urls.get(0);
				}
				// If no resource was found, Logback's own default lookup configures the context
				// instead.
				if (realUrl != null) {
					new ContextInitializer(loggerContext).configureByResource(realUrl);
				} else {
					new ContextInitializer(loggerContext).autoConfig();
				}
                
                //将java.util.logging LOG 桥接到 slf4j
                Class<?> clazz = com.syrotro.ecp.framework.util.ClassUtil.getClass("org.slf4j.bridge.SLF4JBridgeHandler");
                if (clazz != null) {
                    com.syrotro.ecp.service.tool.ClassUtil.callMethod(clazz, "removeHandlersForRootLogger", new Object[0]);
                    com.syrotro.ecp.service.tool.ClassUtil.callMethod(clazz, "install", new Object[0]);
                }
                
				Logger logger = loggerContext.getLogger(ROOT);

				// The memory appender is added after configuration, because the reset and the
				// configuration load would otherwise not keep it. It goes on ROOT, so it receives
				// events from every logger that inherits root's appenders.
				MemoryLogAppender appender = new MemoryLogAppender();
				appender.start();
				logger.addAppender(appender);
            }
        } catch (Exception e) {
            // Failures are only printed and never propagate to the caller.
            e.printStackTrace();
        } finally {
        	inited = true;
        }
    }

    /**
     * Detaches the current context from the selector by its name and resets it. The inited flag is
     * left unchanged, so a later initial call does nothing unless setInited(false) is called
     * first.
     */
    public static void destroy() {
        ContextSelector selector = ContextSelectorStaticBinder.getSingleton().getContextSelector();
        if(selector != null){
            LoggerContext loggerContext = selector.getLoggerContext();
            String loggerContextName = loggerContext.getName();
            LoggerContext context = selector.detachLoggerContext(loggerContextName);
            context.reset();
        }
    }

    /**
     *改变root logger的日志输出级别
     * @param level
     */
    public static void changeRootLog(String level){
        // Matching ignores case, so "debug" and "DEBUG" both work. Null, empty, or unrecognised
        // names such as "OFF" leave every level unchanged.
        if(StringUtil.isNotEmptyString(level)){
           if(Level.TRACE.toString().equals(level.toUpperCase())){
               changeRootLogTraceLevel();
           }else if(Level.DEBUG.toString().equals(level.toUpperCase())){
               changeRootLogDebugLevel();
           }else if(Level.INFO.toString().equals(level.toUpperCase())){
               changeRootLogInfoLevel();
           }else if(Level.WARN.toString().equals(level.toUpperCase())){
               changeRootLogWarnLevel();
           }else if(Level.ERROR.toString().equals(level.toUpperCase())){
               changeRootLogErrorLevel();
           }

        }
    }

    /**
     *改变package logger的日志输出级别
     * @param packageName
     * @param level
     */
    public static void changePackageLog(String packageName,String level){
        // Both arguments must be non-empty. An unrecognised level is ignored, as in changeRootLog.
        if(StringUtil.isNotEmptyString(packageName) && StringUtil.isNotEmptyString(level)){
            if(Level.TRACE.toString().equals(level.toUpperCase())){
                changePackageLogTraceLevel(packageName);
            }else if(Level.DEBUG.toString().equals(level.toUpperCase())){
                changePackageLogDebugLevel(packageName);
            }else if(Level.INFO.toString().equals(level.toUpperCase())){
                changePackageLogInfoLevel(packageName);
            }else if(Level.WARN.toString().equals(level.toUpperCase())){
                changePackageLogWarnLevel(packageName);
            }else if(Level.ERROR.toString().equals(level.toUpperCase())){
                changePackageLogErrorLevel(packageName);
            }
        }
    }

    /**
     * Sets root to TRACE, emits one test message per level, then forces every existing logger to
     * TRACE as well. This overrides any per-package level set earlier, but not loggers created
     * afterwards.
     */
    public static void changeRootLogTraceLevel(){
        org.slf4j.Logger logger = LoggerFactory.getLogger(LogbackUtil.ROOT);
        if(logger instanceof  Logger){
            Logger root = (Logger)logger;
            root.setLevel(Level.TRACE);
            testRoot();
            changeAllLoggerLevel(Level.TRACE);
        }
    }

    public static void changeRootLogDebugLevel(){
        org.slf4j.Logger logger = LoggerFactory.getLogger(LogbackUtil.ROOT);
        if(logger instanceof  Logger){
            Logger root = (Logger)logger;
            root.setLevel(Level.DEBUG);
            testRoot();
            changeAllLoggerLevel(Level.DEBUG);
        }
    }

    public static void changeRootLogInfoLevel(){
        org.slf4j.Logger logger = LoggerFactory.getLogger(LogbackUtil.ROOT);
        if(logger instanceof  Logger){
            Logger root = (Logger)logger;
            root.setLevel(Level.INFO);
            testRoot();
            changeAllLoggerLevel(Level.INFO);
        }
    }

    public static void changeRootLogWarnLevel(){
        org.slf4j.Logger logger = LoggerFactory.getLogger(LogbackUtil.ROOT);
        if(logger instanceof  Logger){
            Logger root = (Logger)logger;
            root.setLevel(Level.WARN);
            testRoot();
            changeAllLoggerLevel(Level.WARN);
        }
    }

    public static void changeRootLogErrorLevel(){
        org.slf4j.Logger logger = LoggerFactory.getLogger(LogbackUtil.ROOT);
        if(logger instanceof  Logger){
            Logger root = (Logger)logger;
            root.setLevel(Level.ERROR);
            testRoot();
            changeAllLoggerLevel(Level.ERROR);
        }
    }

    /**
     * getLoggerList includes the root and every logger created so far, so each receives an
     * explicit level rather than inheriting one. Nothing happens when SLF4J is not backed by a
     * Logback LoggerContext.
     */
    private static void changeAllLoggerLevel(Level level){
        ILoggerFactory factory = LoggerFactory.getILoggerFactory();
        if(factory instanceof LoggerContext){
            LoggerContext lc = (LoggerContext)factory;
            List<Logger> list = lc.getLoggerList();
            for(Logger log : list){
                log.setLevel(level);
            }

        }
    }

    /**
     * Only the named logger is changed. Its child loggers follow it only while they have no level
     * of their own, and the root is untouched.
     */
    public static void changePackageLogTraceLevel(String packageName){
        org.slf4j.Logger logger = LoggerFactory.getLogger(packageName);
        if(logger instanceof Logger){
            Logger packageLogger = (Logger)logger;
            packageLogger.setLevel(Level.TRACE);
            testPackage(packageName);
        }
    }

    public static void changePackageLogDebugLevel(String packageName){
        org.slf4j.Logger logger = LoggerFactory.getLogger(packageName);
        if(logger instanceof Logger){
            Logger packageLogger = (Logger)logger;
            packageLogger.setLevel(Level.DEBUG);
            testPackage(packageName);
        }
    }

    public static void changePackageLogInfoLevel(String packageName){
        org.slf4j.Logger logger = LoggerFactory.getLogger(packageName);
        if(logger instanceof Logger){
            Logger packageLogger = (Logger)logger;
            packageLogger.setLevel(Level.INFO);
            testPackage(packageName);
        }
    }

    public static void changePackageLogWarnLevel(String packageName){
        org.slf4j.Logger logger = LoggerFactory.getLogger(packageName);
        if(logger instanceof Logger){
            Logger packageLogger = (Logger)logger;
            packageLogger.setLevel(Level.WARN);
            testPackage(packageName);
        }
    }

    public static void changePackageLogErrorLevel(String packageName){
        org.slf4j.Logger logger = LoggerFactory.getLogger(packageName);
        if(logger instanceof Logger){
            Logger packageLogger = (Logger)logger;
            packageLogger.setLevel(Level.ERROR);
            testPackage(packageName);
        }
    }

    /**
     * Writes one message at each level, so only those at or above the new root level appear in the
     * output.
     */
    private static void testRoot(){
        LoggerFactory.getLogger(LogbackUtil.ROOT).trace("trace");
        LoggerFactory.getLogger(LogbackUtil.ROOT).debug("debug");
        LoggerFactory.getLogger(LogbackUtil.ROOT).info("info");
        LoggerFactory.getLogger(LogbackUtil.ROOT).warn("warn");
        LoggerFactory.getLogger(LogbackUtil.ROOT).error("error");
    }

    /**
     * Same check for one package logger. For example, after setting WARN only the warn and error
     * lines are written.
     */
    private static void testPackage(String packageName){
        LoggerFactory.getLogger(packageName).trace("package-------trace");
        LoggerFactory.getLogger(packageName).debug("package-------debug");
        LoggerFactory.getLogger(packageName).info("package-------info");
        LoggerFactory.getLogger(packageName).warn("package-------warn");
        LoggerFactory.getLogger(packageName).error("package-------error");
    }

	public static boolean isInited() {
		return inited;
	}

	/**
	 * Setting false lets initial reconfigure again, for example after destroy.
	 */
	public static void setInited(boolean inited) {
		LogbackUtil.inited = inited;
	}
}

/*
 * Chooses and installs the in-memory chain-log appender, and routes request-identity lookups to a
 * pluggable system implementation. A static block gathers every IMCLSystem implementation that
 * MCLClassUtil finds into a map keyed by system type. Each getter reads the configured system type
 * from MCLPropertyUtil and delegates to the matching implementation, or returns null when none is
 * registered for it. initMemoryChainLog builds a Logback or Log4j adapter and adds the appender,
 * using the shared inited flag to skip repeat work while the appender is still attached.
 */
package com.syrotro.ecp.framework.log.memorychainlog;

import com.syrotro.ecp.framework.log.memorychainlog.iface.IMCLSystem;
import com.syrotro.ecp.framework.log.memorychainlog.iface.IMCLog;
import com.syrotro.ecp.framework.log.memorychainlog.impl.MCLLog4jImpl;
import com.syrotro.ecp.framework.log.memorychainlog.impl.MCLLogbackImpl;
import com.syrotro.ecp.framework.log.memorychainlog.model.MCLUser;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLClassUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLPropertyUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MCLFactory {

    private static final Logger logger = LoggerFactory.getLogger(MCLFactory.class);
    /**
     * Shared by calls from both servlet and Spring listeners; volatile so a thread sees another
     * thread's completed initialisation.
     */
    private static volatile boolean inited = false;
    
    /**
     * Filled once in the static block; a later implementation with the same system type replaces
     * an earlier one, and a null type would make ConcurrentHashMap throw during class
     * initialisation.
     */
    private static final Map<String, IMCLSystem> MCLSYSTEM_MAP = new ConcurrentHashMap<String, IMCLSystem>();
    
    static {
        List<IMCLSystem> services = MCLClassUtil.findObjectByInterface(IMCLSystem.class);
        for (IMCLSystem service : services) {
            MCLSYSTEM_MAP.put(service.getSystemType(), service);
        }
    }
    
    /**
     * Returns a new adapter on every call, Logback when MCLogUtil reports it is in use and Log4j
     * otherwise.
     */
    public static IMCLog buildMCLLog() {
        IMCLog mcLogAdapter = null;
        if (MCLogUtil.isUseLogback()) {
            mcLogAdapter = new MCLLogbackImpl();  
        } else {
            mcLogAdapter = new MCLLog4jImpl();  
        }
        return mcLogAdapter;
    }
    
    public static void initMemoryChainLog() {
        IMCLog mcLogAdapter = buildMCLLog();
        // If the backend no longer holds the appender, the flag is cleared so the block below adds
        // it again, even after an earlier success.
        if (!mcLogAdapter.isContainerLogAppender()) {
            inited = false;
        }
        if (!inited && MCLPropertyUtil.isMemoryChainLogOpenFlag()) {
            try {
                mcLogAdapter.addMemoryChainLog();
                inited = true;
                logger.info("[memorychainlog] init memory chain log finish, current slf4j log [name:" + mcLogAdapter.getClass().getName() + "]");
            } catch (Exception ex) {
                if (logger.isErrorEnabled()) {
                    logger.error("[memorychainlog] init memory chain log fail:" + ex.getMessage(), ex);
                }
            }
        }
    }
    
    /**
     * 添加监控filter
     */
    public static void addDruidFilter() {
        // Overwrites any value already set for druid.filters rather than appending to it.
        System.setProperty("druid.filters", "mclog");
    }
    
    public static String getToken(HttpServletRequest httpRequest) {
        // Same lookup as the getters below: an unregistered system type yields null instead of an
        // exception.
        String systemType = MCLPropertyUtil.getMemoryChainLogSystemType();
        if (MCLSYSTEM_MAP.containsKey(systemType)) {
            return MCLSYSTEM_MAP.get(systemType).getToken(httpRequest);
        }
        return null;
    }
    
    public static MCLUser getUser(String token) {
        String systemType = MCLPropertyUtil.getMemoryChainLogSystemType();
        if (MCLSYSTEM_MAP.containsKey(systemType)) {
            return MCLSYSTEM_MAP.get(systemType).getUser(token);
        }
        return null;
    }
    
    public static String getTraceStr() {
        String systemType = MCLPropertyUtil.getMemoryChainLogSystemType();
        if (MCLSYSTEM_MAP.containsKey(systemType)) {
            return MCLSYSTEM_MAP.get(systemType).getTraceStr();
        }
        return null;
    }
    
    public static String getSourceApplication(HttpServletRequest httpRequest) {
        String systemType = MCLPropertyUtil.getMemoryChainLogSystemType();
        if (MCLSYSTEM_MAP.containsKey(systemType)) {
            return MCLSYSTEM_MAP.get(systemType).getSourceApplication(httpRequest);
        }
        return null;
    }
    
    public static String getSourceIp(HttpServletRequest httpRequest) {
        String systemType = MCLPropertyUtil.getMemoryChainLogSystemType();
        if (MCLSYSTEM_MAP.containsKey(systemType)) {
            return MCLSYSTEM_MAP.get(systemType).getSourceIp(httpRequest);
        }
        return null;
    }
    
    public static String getSourcePort(HttpServletRequest httpRequest) {
        String systemType = MCLPropertyUtil.getMemoryChainLogSystemType();
        if (MCLSYSTEM_MAP.containsKey(systemType)) {
            return MCLSYSTEM_MAP.get(systemType).getSourcePort(httpRequest);
        }
        return null;
    }
}

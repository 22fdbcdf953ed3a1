/*
 * Logback appender that copies formatted log events into the in-memory chain log for requests that
 * have collection turned on. Each event must pass two gates, the global open flag and the
 * per-request flag in MCLogHolder, before its text, and then its stack frames, go to MCLogManager.
 */
package com.syrotro.ecp.framework.log.memorychainlog.append;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.StackTraceElementProxy;
import ch.qos.logback.classic.util.ContextSelectorStaticBinder;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import com.syrotro.ecp.framework.log.memorychainlog.log.MCLogManager;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLPropertyUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogHolder;

public class MCLLogbackAppend extends UnsynchronizedAppenderBase<ILoggingEvent> {

    /**
     * Shared by every instance and built lazily in formatMessage; threads racing on first use may
     * each build one, and the last write is kept.
     */
    private static volatile PatternLayout patternLayout;
    
    public MCLLogbackAppend(){
        super.name = MCLLogbackAppend.class.getSimpleName();
    }
    
    @Override
    protected void append(ILoggingEvent eventObject) {
        if(!MCLPropertyUtil.isMemoryChainLogOpenFlag()) {
            return;
        }
        if (!MCLogHolder.INSTANCE.isCurrentRequestOpenMCLogCollect()) {
            return;
        }
        String content = formatMessage(eventObject);
        MCLogManager.addLog(content);
        IThrowableProxy throwable = eventObject.getThrowableProxy();
        if (throwable == null) {
            return;
        }
        // Only the top throwable's own frames are recorded, one per line, as a second log entry
        // separate from the message.
        StackTraceElementProxy[] strrep = throwable.getStackTraceElementProxyArray();
        if (null == strrep || strrep.length == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElementProxy ste : strrep) {
            sb.append(ste.getStackTraceElement()).append(System.getProperty("line.separator"));
        }
        MCLogManager.addLog(sb.toString());
    }

    private String formatMessage(ILoggingEvent event) {
        PatternLayout layout = patternLayout;
        if (layout == null) {
            layout = new PatternLayout();
            // Binds the layout to the default logger context from Logback's static binder; a
            // PatternLayout needs a context before it is started.
            layout.setContext(ContextSelectorStaticBinder.getSingleton().getContextSelector().getLoggerContext());
            layout.setPattern("[%d{yyyy-MM-dd HH:mm:ss.SSS}] [%-22.22thread] [%-5level] [%-60.60logger{60}:%-4.4line] - %msg%n");
            layout.start();
            patternLayout = layout;
        }
        return layout.doLayout(event);
    }
}

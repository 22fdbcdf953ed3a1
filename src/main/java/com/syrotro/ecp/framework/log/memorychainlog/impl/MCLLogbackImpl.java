/*
 * Implements IMCLog against Logback's root logger, reached through the context selector from
 * ContextSelectorStaticBinder. When no selector is bound, every method does nothing: no appender
 * is added, the check returns false and the list comes back empty.
 */
package com.syrotro.ecp.framework.log.memorychainlog.impl;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.selector.ContextSelector;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.util.ContextSelectorStaticBinder;
import ch.qos.logback.core.Appender;

import com.syrotro.ecp.framework.log.memorychainlog.append.MCLLogbackAppend;
import com.syrotro.ecp.framework.log.memorychainlog.iface.IMCLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MCLLogbackImpl implements IMCLog {

  @Override
  public void addMemoryChainLog() {
    ContextSelector selector = ContextSelectorStaticBinder.getSingleton().getContextSelector();
    if(selector != null) {
      LoggerContext loggerContext = selector.getLoggerContext();
      Logger logger = loggerContext.getLogger("ROOT");
      MCLLogbackAppend logbackAppend = new MCLLogbackAppend();
      // Started before attaching because Logback appenders ignore events until started; each call
      // adds another new instance, with no check for an existing one.
      logbackAppend.start();
      logger.addAppender(logbackAppend);
    }
  }

  @Override
  public boolean isContainerLogAppender() {
    boolean isContainer = false;
    ContextSelector selector = ContextSelectorStaticBinder.getSingleton().getContextSelector();
    if(selector != null) {
      LoggerContext loggerContext = selector.getLoggerContext();
      org.slf4j.Logger logger = loggerContext.getLogger("ROOT");
      // The lookup is by appender name, so the result is true only if an appender named exactly
      // "MCLLogbackAppend" is attached to ROOT.
      Appender<ILoggingEvent> appendder = ((ch.qos.logback.classic.Logger)logger).getAppender("MCLLogbackAppend");
      if(appendder != null) {
        isContainer = true;
      }
    }
    return isContainer;
  }

  @Override
  public List<String> getAllLogAppender() {
    List<String> strList = new ArrayList<String>();
    ContextSelector selector = ContextSelectorStaticBinder.getSingleton().getContextSelector();
    if(selector != null) {
      LoggerContext loggerContext = selector.getLoggerContext();
      org.slf4j.Logger logger = loggerContext.getLogger("ROOT");
      Iterator<Appender<ILoggingEvent>> iter = ((ch.qos.logback.classic.Logger)logger).iteratorForAppenders();
      while (iter.hasNext()) {
        Appender<ILoggingEvent> appender = iter.next();
        // Each entry has the form "name|SimpleClassName", for example "CONSOLE|ConsoleAppender";
        // only appenders attached to ROOT are listed, not those on child loggers.
        strList.add(appender.getName() + "|" + appender.getClass().getSimpleName());
      }
    }
    return strList;
  }
}

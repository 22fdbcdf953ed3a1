/*
 * Contract for attaching a chain-log appender and inspecting logger appenders.
 */
package com.syrotro.ecp.framework.log.memorychainlog.iface;

import java.util.List;

public interface IMCLog {

  void addMemoryChainLog();

  boolean isContainerLogAppender();

  List<String> getAllLogAppender();
}

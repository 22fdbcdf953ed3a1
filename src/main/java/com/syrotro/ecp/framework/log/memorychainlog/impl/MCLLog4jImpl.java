/*
 * Implements IMCLog in a setup where isContainerLogAppender always answers false, so callers
 * checking it never see the chain-log appender as attached.
 */
package com.syrotro.ecp.framework.log.memorychainlog.impl;

import com.syrotro.ecp.framework.log.memorychainlog.iface.IMCLog;

import java.util.List;

public class MCLLog4jImpl implements IMCLog {

  @Override
  public void addMemoryChainLog() {
    throw new RuntimeException("not implement");
  }

  @Override
  public boolean isContainerLogAppender() {
    return false;
  }

  @Override
  public List<String> getAllLogAppender() {
    throw new RuntimeException("not implement");
  }
}

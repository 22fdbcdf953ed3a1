/*
 * Plugs into Druid's LogFilter so that data-source, connection, statement and result-set events go
 * to MCLogUtil's chain-log methods instead of LogFilter's own loggers. Every enable check re-reads
 * MCLPropertyUtil on each call, so a changed switch takes effect without rebuilding the filter.
 * The logger-name setters discard their input. When connection logging is off, setAutoCommit
 * bypasses LogFilter's handling entirely.
 */
package com.syrotro.ecp.framework.log.memorychainlog.filter;

import com.alibaba.druid.filter.FilterChain;
import com.alibaba.druid.filter.logging.LogFilter;
import com.alibaba.druid.proxy.jdbc.ConnectionProxy;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLPropertyUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogUtil;

import java.sql.SQLException;
import java.util.Properties;

/**
 * <pre>
 * DataSourceFilter
 * 控制DataSource的DB调用信息是否输出到链路日志中
 * </pre>
 */
public class MCLogDataSourceFilter extends LogFilter {

  public MCLogDataSourceFilter() {
    // Seeds the inherited fields with the current detail flag; the overridden getters below
    // re-read the property instead, so this snapshot is not what they return.
    super.setStatementCloseAfterLogEnabled(MCLPropertyUtil.isDbStatementLogDetailEnable());
    super.setStatementCreateAfterLogEnabled(MCLPropertyUtil.isDbStatementLogDetailEnable());
    super.setStatementPrepareAfterLogEnabled(MCLPropertyUtil.isDbStatementLogDetailEnable());
    super.setStatementParameterClearLogEnable(MCLPropertyUtil.isDbStatementLogDetailEnable());
    super.setStatementParameterSetLogEnabled(MCLPropertyUtil.isDbStatementLogDetailEnable());
  }

  @Override
  public boolean isStatementCloseAfterLogEnabled() {
    // All five statement-detail checks read one shared property, so they switch on and off
    // together.
    return MCLPropertyUtil.isDbStatementLogDetailEnable();
  }

  @Override
  public boolean isStatementCreateAfterLogEnabled() {
    return MCLPropertyUtil.isDbStatementLogDetailEnable();
  }

  @Override
  public boolean isStatementPrepareAfterLogEnabled() {
    return MCLPropertyUtil.isDbStatementLogDetailEnable();
  }

  @Override
  public boolean isStatementParameterSetLogEnabled() {
    return MCLPropertyUtil.isDbStatementLogDetailEnable();
  }

  @Override
  public boolean isStatementParameterClearLogEnable() {
    return MCLPropertyUtil.isDbStatementLogDetailEnable();
  }

  /**
   * Discards the name; the matching getter returns the inherited field, which these no-op setters
   * never change.
   */
  @Override
  public void setDataSourceLoggerName(String dataSourceLoggerName) {
    //ignore
  }

  @Override
  public String getDataSourceLoggerName() {
    return dataSourceLoggerName;
  }

  @Override
  public void setConnectionLoggerName(String connectionLoggerName) {
    //ignore
  }

  @Override
  public String getConnectionLoggerName() {
    return connectionLoggerName;
  }

  @Override
  public void setStatementLoggerName(String statementLoggerName) {
    //ignore
  }

  @Override
  public String getStatementLoggerName() {
    return statementLoggerName;
  }

  @Override
  public void setResultSetLoggerName(String resultSetLoggerName) {
    //ignore
  }

  @Override
  public String getResultSetLoggerName() {
    return resultSetLoggerName;
  }

  /**
   * Unlike the statement-detail checks, each of the four category switches reads its own property.
   */
  @Override
  public boolean isDataSourceLogEnabled() {
    return MCLPropertyUtil.isDbDatasourceLogEnable();
  }

  @Override
  public boolean isConnectionLogEnabled() {
    return MCLPropertyUtil.isDbConnectionLogEnable();
  }

  @Override
  public boolean isStatementLogEnabled() {
    return MCLPropertyUtil.isDbStatementLogEnable();
  }

  @Override
  public boolean isResultSetLogEnabled() {
    return MCLPropertyUtil.isDbResultSetLogEnable();
  }

  /**
   * 创建连接之前的方法,直接调用父类实现
   * @param chain FilterChain
   * @param info  连接属性
   */
  @Override
  public void connection_connectBefore(FilterChain chain, Properties info) {
    super.connection_connectBefore(chain, info);
  }

  /**
   * 重写创建实际物理连接后响应的方法,记录创建实际物理连接的日志
   * @param connection connection
   */
  public void connection_connectAfter(ConnectionProxy connection) {
    // A null proxy means the physical connect failed, so the message is logged without a
    // connection id.
    if(connection == null) {
      this.connectionLog("create physical connection error");
      return ;
    }
    // The current thread's stack is appended so the call path that opened the new physical
    // connection appears in the log.
    String stackStr = MCLogUtil.getStackTrace(Thread.currentThread().getStackTrace());
    // Time cost is now minus the proxy's connected time; for example, connected at 1000 and logged
    // at 1040 gives "timecost:40(ms)".
    this.connectionLog("{conn-"+connection.getId()+"} create physical connection sucessful,timecost:"+(System.currentTimeMillis()-(connection.getConnectedTime().getTime()))+"(ms),stack:"+stackStr);
  }

  /**
   * 重写设置 AutoCommit,如果未开启 ConnectionLog,直接交给 FilterChain 执行而不输出日志
   * @param chain         FilterChain
   * @param connection    ConnectionProxy
   * @param autoCommit    autoCommit
   */
  @Override
  public void connection_setAutoCommit(FilterChain chain, ConnectionProxy connection, boolean autoCommit) throws SQLException {
    // When connection logging is off, the call goes straight to the chain, skipping LogFilter's
    // own setAutoCommit handling.
    if(this.isConnectionLogEnabled()) {
      super.connection_setAutoCommit(chain,connection, autoCommit);
    } else {
      chain.connection_setAutoCommit(connection, autoCommit);
    }
  }

  /**
   * Connection, statement and result-set messages, including errors with their Throwable, are each
   * routed to the matching MCLogUtil method instead of LogFilter's own loggers.
   */
  @Override
  protected void connectionLog(String msg) {
    MCLogUtil.logDBConnectionLog(msg);
  }

  @Override
  protected void statementLog(String msg) {
    MCLogUtil.logDBStatementLog(msg);
  }

  @Override
  protected void statementLogError(String msg, Throwable error) {
    MCLogUtil.logDBStatementLogError(msg,error);
  }

  @Override
  protected void resultSetLog(String msg) {
    MCLogUtil.logDBResultSetLog(msg);
  }

  @Override
  protected void resultSetLogError(String msg, Throwable error) {
    MCLogUtil.logDBResultSetLogError(msg,error);
  }
}

/*
 * Leveled logging that takes any Object as its message, with enabled checks so callers can skip
 * building messages that would be dropped.
 */
package com.syrotro.ecp.service.log;

/**
 * Platform logger, obtained from {@link EcpLogFactory}.
 */
public interface IEcpLog {

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	boolean isErrorEnabled();

	void debug(Object message);

	void info(Object message);

	void info(Object message, Throwable t);

	void warn(Object message);

	void error(Object message);

	void error(Object message, Throwable t);
}

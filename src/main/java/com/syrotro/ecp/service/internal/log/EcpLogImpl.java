package com.syrotro.ecp.service.internal.log;

import com.syrotro.ecp.service.log.IEcpLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SLF4J-backed IEcpLog. Each method calls the SLF4J logger directly, so the caller frame
 * logback records is this class, and the frame after it is the real caller (the logging's
 * RealLineOfCallerConverter and KafkaAppender skip this class by name). A Throwable passed as the
 * message is logged with its stack trace.
 */
public class EcpLogImpl implements IEcpLog {

	private final Logger logger;

	public EcpLogImpl(Class<?> cls) {
		this.logger = LoggerFactory.getLogger(cls);
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	@Override
	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	@Override
	public boolean isWarnEnabled() {
		return logger.isWarnEnabled();
	}

	@Override
	public boolean isErrorEnabled() {
		return logger.isErrorEnabled();
	}

	public void trace(Object message) {
		if (message instanceof Throwable) {
			logger.trace(String.valueOf(message), (Throwable) message);
		} else {
			logger.trace(String.valueOf(message));
		}
	}

	@Override
	public void debug(Object message) {
		if (message instanceof Throwable) {
			logger.debug(String.valueOf(message), (Throwable) message);
		} else {
			logger.debug(String.valueOf(message));
		}
	}

	@Override
	public void info(Object message) {
		if (message instanceof Throwable) {
			logger.info(String.valueOf(message), (Throwable) message);
		} else {
			logger.info(String.valueOf(message));
		}
	}

	@Override
	public void info(Object message, Throwable t) {
		logger.info(String.valueOf(message), t);
	}

	@Override
	public void warn(Object message) {
		if (message instanceof Throwable) {
			logger.warn(String.valueOf(message), (Throwable) message);
		} else {
			logger.warn(String.valueOf(message));
		}
	}

	@Override
	public void error(Object message) {
		if (message instanceof Throwable) {
			logger.error(String.valueOf(message), (Throwable) message);
		} else {
			logger.error(String.valueOf(message));
		}
	}

	@Override
	public void error(Object message, Throwable t) {
		logger.error(String.valueOf(message), t);
	}

	/**
	 * SLF4J has no fatal level; fatal messages are written at error level.
	 */
	public void fatal(Object message) {
		if (message instanceof Throwable) {
			logger.error(String.valueOf(message), (Throwable) message);
		} else {
			logger.error(String.valueOf(message));
		}
	}
}

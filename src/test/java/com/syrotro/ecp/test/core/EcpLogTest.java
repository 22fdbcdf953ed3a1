/*
 * Before each test a ListAppender is attached to the logback logger for this class and its level
 * is saved; afterwards the appender is detached and the level restored. Tests log through
 * EcpLogFactory or ExpExceptionHandler and then inspect the captured events for level, logger
 * name, message and throwable.
 */
package com.syrotro.ecp.test.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import com.syrotro.ecp.core.framework.tool.ExpExceptionHandler;
import com.syrotro.ecp.service.exception.EcpRuntimeException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * EcpLogFactory.getLog(X) writes to logback under X's name.
 */
public class EcpLogTest {

	/**
	 * The cast works only when SLF4J is bound to logback; it gives access to addAppender and
	 * setLevel.
	 */
	private final Logger logger = (Logger) LoggerFactory.getLogger(EcpLogTest.class);
	private final ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
	/**
	 * Saved before each test and restored after; it may be null, meaning the level is inherited
	 * from the parent.
	 */
	private Level level;

	@Before
	public void attach() {
		level = logger.getLevel();
		// A logback appender that has not been started drops every event, so it is started before
		// it is attached.
		appender.start();
		logger.addAppender(appender);
	}

	@After
	public void detach() {
		logger.detachAppender(appender);
		logger.setLevel(level);
	}

	@Test
	public void infoReachesLogbackUnderTheClassName() {
		logger.setLevel(Level.INFO);
		EcpLogFactory.getLog(EcpLogTest.class).info("saved bill B1");
		// Exactly one event: nothing else logs under this class name during the test.
		assertEquals(1, appender.list.size());
		ILoggingEvent event = appender.list.get(0);
		assertEquals(EcpLogTest.class.getName(), event.getLoggerName());
		assertEquals(Level.INFO, event.getLevel());
		assertEquals("saved bill B1", event.getFormattedMessage());
	}

	// ---- rules the tests above rest on

	@Test
	public void levelsFollowTheLogbackLoggerAndErrorsKeepTheirCause() {
		logger.setLevel(Level.WARN);
		IEcpLog log = EcpLogFactory.getLog(EcpLogTest.class);
		// At WARN, info is off and warn is on.
		assertTrue(!log.isInfoEnabled() && log.isWarnEnabled());
		log.info("dropped");
		log.debug("dropped");
		IllegalStateException cause = new IllegalStateException("cause");
		log.error("failed", cause);
		log.warn(cause);
		// info and debug are dropped, leaving two events: error("failed", cause) and warn(cause).
		assertEquals(2, appender.list.size());
		assertEquals(Level.ERROR, appender.list.get(0).getLevel());
		assertEquals("cause", appender.list.get(0).getThrowableProxy().getMessage());
		// warn(Throwable) logs the throwable itself, so its message is reachable through the
		// throwable proxy.
		assertEquals("cause", appender.list.get(1).getThrowableProxy().getMessage());
	}

	@Test
	public void exceptionHandlerLogsTheArgumentsThroughTheImplNamedByString() {
		// ExpExceptionHandler reaches EcpLogImpl by its name; FATAL is written at error level
		logger.setLevel(Level.INFO);
		// A LinkedHashMap keeps the argument groups in insertion order within the logged message.
		Map<String, Object[]> args = new LinkedHashMap<String, Object[]>();
		args.put("save", new Object[] { Collections.singletonMap("code", "B1") });
		IllegalStateException cause = new IllegalStateException("cause");
		EcpRuntimeException wrapped = ExpExceptionHandler.handleException(
				EcpLogFactory.getLog(EcpLogTest.class), args, cause, ExpExceptionHandler.FATAL);
		// The returned runtime exception wraps the original cause unchanged.
		assertSame(cause, wrapped.getCause());
		assertEquals(2, appender.list.size());
		assertEquals(Level.ERROR, appender.list.get(0).getLevel());
		// Each group is written as name:json; so one "save" group with {code: B1} gives
		// save:{"code":"B1"};.
		assertEquals("save:{\"code\":\"B1\"};", appender.list.get(0).getFormattedMessage());
		// The second event carries the cause.
		assertEquals("cause", appender.list.get(1).getThrowableProxy().getMessage());
	}
}

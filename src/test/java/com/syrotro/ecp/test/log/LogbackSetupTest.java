/*
 * Checks the logging setup the program ships. A line written through the platform logger must show
 * the caller's class, line and message in sys.log. The root logger must hold the FILE, ERROR_FILE,
 * CONSOLE, KAFKA and chain log appenders. Setting log.maxbackupindex switches to a rolling window
 * of 50 files, and GET /logs/{package}/{level} changes a logger's level. Tests that change the
 * setup undo it in finally blocks, reloading logging or resetting the level, so other classes see
 * the shipped configuration.
 */
package com.syrotro.ecp.test.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;

import com.syrotro.ecp.framework.log.kafkalog.KafkaAppender;
import com.syrotro.ecp.framework.log.policy.EcpFixedWindowRollingPolicy;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.test.EcpTestApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The shipped logback setup (LogbackUtil loading logback.xml / logback_min.xml with the program's own
 * converters and rolling policy) and the /logs level switch.
 */
public class LogbackSetupTest {

	private static final IEcpLog LOG = EcpLogFactory.getLog(LogbackSetupTest.class);

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	/**
	 * The cast to logback's Logger gives access to appenders and levels, which the slf4j interface
	 * does not expose.
	 */
	private static Logger root() {
		return (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
	}

	/** A line logged through the platform logger shows the caller's line and the message. */
	@Test
	public void logLineShowsTheCallersLineNumberAndTheMessage() throws Exception {
		String marker = "logback setup " + UUID.randomUUID();
		// Read on the same line as LOG.info so the captured number matches the line the logger
		// must report.
		int line = new Throwable().getStackTrace()[0].getLineNumber(); LOG.info(marker);
		String text = new String(Files.readAllBytes(new File(LogTestSupport.logDir(), "sys.log").toPath()), StandardCharsets.UTF_8);
		String logged = null;
		// Keeps the last row that contains the marker; the UUID makes a match from an earlier run
		// unlikely.
		for (String row : text.split("\n")) {
			if (row.contains(marker)) {
				logged = row;
			}
		}
		assertNotNull(text, logged);
		// Matches, for example, "LogbackSetupTest :368 ] - logback setup <uuid>": group 1 is the
		// caller line and group 2 the message up to the end of the row.
		Matcher matcher = Pattern.compile("LogbackSetupTest\\s*:(\\d+)\\s*\\] - (.*)$").matcher(logged.trim());
		assertTrue(logged, matcher.find());
		assertEquals(line, Integer.parseInt(matcher.group(1)));
		assertEquals(marker, matcher.group(2));
		assertTrue(logged, logged.contains("[INFO ]"));
	}

	@Test
	public void shippedLogbackXmlIsTheProgramsSetup() {
		assertTrue(root().getAppender("FILE") instanceof RollingFileAppender);
		assertNotNull(root().getAppender("ERROR_FILE"));
		assertNotNull(root().getAppender("CONSOLE"));
		assertTrue(root().getAppender("KAFKA") instanceof KafkaAppender);
		// the memory log appender is added by LogbackUtil, the chain log appender by MCLListener
		assertNotNull(root().getAppender("MCLLogbackAppend"));
		assertEquals(Level.WARN, ((Logger) LoggerFactory.getLogger("org.springframework")).getLevel());
	}

	/**
	 * With log.maxbackupindex set the program loads logback_min.xml, whose
	 * EcpFixedWindowRollingPolicy keeps 50 old files (logback's own policy stops at 20).
	 */
	@Test
	public void rollingKeepsTheWindowTheEcpPolicyAllows() throws Exception {
		File dir = LogTestSupport.logDir();
		// Must be set before reloadLogging, which chooses logback_min.xml when this property is
		// present.
		System.setProperty("log.maxbackupindex", "50");
		try {
			LogTestSupport.reloadLogging();
			@SuppressWarnings("unchecked")
			RollingFileAppender<ILoggingEvent> file = (RollingFileAppender<ILoggingEvent>) root().getAppender("FILE");
			EcpFixedWindowRollingPolicy policy = (EcpFixedWindowRollingPolicy) file.getRollingPolicy();
			assertEquals(1, policy.getMinIndex());
			assertEquals(50, policy.getMaxIndex());
			for (int i = 1; i <= 55; i++) {
				LOG.info("roll " + i);
				file.rollover();
			}
			for (int i = 1; i <= 50; i++) {
				assertTrue("sys." + i + ".log", new File(dir, "sys." + i + ".log").isFile());
			}
			assertFalse(new File(dir, "sys.51.log").exists());
			// the oldest kept file holds the 6th line: lines 1 to 5 rolled out of the window
			String oldest = new String(Files.readAllBytes(new File(dir, "sys.50.log").toPath()), StandardCharsets.UTF_8);
			assertTrue(oldest, oldest.contains("roll 6"));
		} finally {
			// Clearing the property and reloading returns FILE to the shipped policy; the files up
			// to index 51, including the error log's, are deleted so later runs start empty.
			System.clearProperty("log.maxbackupindex");
			LogTestSupport.reloadLogging();
			for (int i = 1; i <= 51; i++) {
				new File(dir, "sys." + i + ".log").delete();
				new File(dir, "sys-err." + i + ".log").delete();
			}
		}
		assertTrue(root().getAppender("FILE") instanceof RollingFileAppender);
		// Confirms the reload in finally really left the 50-file window.
		assertFalse(((RollingFileAppender<?>) root().getAppender("FILE")).getRollingPolicy() instanceof EcpFixedWindowRollingPolicy);
	}

	/** GET /logs/{package}/{level} sets that logger's level. */
	@Test
	public void logsPackageLevelChangesThatLogger() throws Exception {
		Logger logger = (Logger) LoggerFactory.getLogger("com.syrotro");
		try {
			assertEquals(200, EcpTestApp.get("/logs/com.syrotro/DEBUG").status);
			assertEquals(Level.DEBUG, logger.getLevel());
			assertTrue(LoggerFactory.getLogger("com.syrotro.ecp.any").isDebugEnabled());
			// an unknown level name changes nothing
			assertEquals(200, EcpTestApp.get("/logs/com.syrotro/LOUD").status);
			assertEquals(Level.DEBUG, logger.getLevel());
			assertEquals(200, EcpTestApp.get("/logs/com.syrotro/warn").status);
			assertEquals(Level.WARN, logger.getLevel());
		} finally {
			// A null level makes com.syrotro inherit from its parent again, as it did before the
			// test.
			logger.setLevel(null);
		}
		assertNull(logger.getLevel());
	}
}

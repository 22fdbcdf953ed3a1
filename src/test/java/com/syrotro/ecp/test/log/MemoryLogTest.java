/*
 * Checks MemoryLogController under /memorylog. After start, log lines are captured in memory.
 * getLogSnopshotAndStop returns the captured lines and ends the capture, and the zip endpoints
 * package the captured lines or the newest log file. Every test starts its own capture and ends it
 * through a stop or zip call, so captures do not carry over between tests.
 */
package com.syrotro.ecp.test.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MemoryLogController (/memorylog) over the memory log service and MemoryLogAppender.
 */
public class MemoryLogTest {

	private static final IEcpLog LOG = EcpLogFactory.getLog(MemoryLogTest.class);

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Test
	public void snapshotReturnsTheLinesLoggedSinceStart() throws Exception {
		String before = "before " + UUID.randomUUID();
		String between = "between " + UUID.randomUUID();
		LOG.info(before);
		// start answers "true"; lines logged before it, like the "before" line here, are not
		// captured.
		assertEquals("true", EcpTestApp.get("/memorylog/start").body);
		LOG.info(between);
		Response snapshot = EcpTestApp.get("/memorylog/getLogSnopshotAndStop");
		assertEquals(200, snapshot.status);
		assertTrue(snapshot.body, snapshot.body.contains(between));
		assertTrue(snapshot.body, snapshot.body.contains("MemoryLogTest"));
		assertFalse(snapshot.body, snapshot.body.contains(before));
		// stopped: nothing more is captured
		String after = "after " + UUID.randomUUID();
		LOG.info(after);
		// Once stopped, a second snapshot is empty even though a line was logged in between.
		assertEquals("", EcpTestApp.get("/memorylog/getLogSnopshotAndStop").body);
	}

	@Test
	public void snapshotHoldsTheLinesOfARequestWithoutALogin() throws Exception {
		String marker = UUID.randomUUID().toString();
		EcpTestApp.get("/memorylog/start");
		// The captured lines include those of an HTTP request made without any login.
		EcpTestApp.get("/logtest/leaf?marker=" + marker);
		String text = EcpTestApp.get("/memorylog/getLogSnopshotAndStop").body;
		assertTrue(text, text.contains("leaf marker " + marker));
	}

	@Test
	public void rowCountKeepsTheNewestRows() throws Exception {
		// rowCount=2 keeps only the two newest rows. The three rows are followed by the lines the
		// stop logs itself, so exactly two lines come back and "row one" is gone.
		EcpTestApp.get("/memorylog/start?rowCount=2");
		LOG.info("row one");
		LOG.info("row two");
		LOG.info("row three");
		String text = EcpTestApp.get("/memorylog/getLogSnopshotAndStop").body;
		// the stop logs lines of its own (the org.hibernate.SQL level switch), which are the newest
		assertEquals(text, 2, text.split("\n").length);
		assertFalse(text, text.contains("row one"));
	}

	@Test
	public void downZipAndStopZipsTheCapturedLines() throws Exception {
		String marker = "zipped " + UUID.randomUUID();
		EcpTestApp.get("/memorylog/start");
		LOG.info(marker);
		// The zip holds memorylog.log with the captured lines and also a sql.log entry; fileName
		// only names the download.
		Map<String, String> zip = LogTestSupport.zip("GET", "/memorylog/downZipAndStop?fileName=mine.zip", null);
		assertTrue(zip.get("memorylog.log"), zip.get("memorylog.log").contains(marker));
		assertTrue(zip.containsKey("sql.log"));
	}

	@Test
	public void downZipLogsReturnsTheNewestLogFile() throws Exception {
		LOG.info("newest " + UUID.randomUUID());
		// num=1 asks for a single file. Its entry name is app.name, a path separator and the file
		// name, and the file must not be empty.
		Map<String, String> zip = LogTestSupport.zip("GET", "/memorylog/downZipLogs?num=1", null);
		assertEquals(zip.keySet().toString(), 1, zip.size());
		String name = zip.keySet().iterator().next();
		assertTrue(name, name.startsWith(System.getProperty("app.name") + File.separator));
		// the file the program writes to now (an error line goes to both)
		assertTrue(name, name.endsWith(File.separator + "sys.log") || name.endsWith(File.separator + "sys-err.log"));
		assertTrue(zip.get(name).length() > 0);
	}
}

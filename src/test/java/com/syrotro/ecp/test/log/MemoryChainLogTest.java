/*
 * Checks the memory chain log end to end over HTTP. A request with the header mclogflag:true gets
 * an mclogid and an mclserverurl in its answer. The collect endpoint returns that request's lines
 * in compressed form and then forgets the id. assertChainCollected drives a caller node that calls
 * /logtest/leaf, and checks that the leaf's lines are placed where the call was made. Further
 * tests cover the level and appender endpoints, which are reset by reloading logging, and the zip
 * download with its index.html.
 */
package com.syrotro.ecp.test.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.framework.log.memorychainlog.util.DeflaterUtils;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The memory chain log: MCLFilter opens a log per request that asks for it (mclogflag), and
 * MCLController under /actuator/memorychainlog collects it, with the logs of the calls it made.
 */
public class MemoryChainLogTest {

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	/**
	 * The collect body is compressed text that DeflaterUtils.unzipString turns back into log
	 * lines; a null result fails the test and shows the raw body.
	 */
	private static String collect(String logId) throws Exception {
		Response response = EcpTestApp.get("/actuator/memorychainlog/log/collect?logId=" + logId);
		assertEquals(200, response.status);
		String text = DeflaterUtils.unzipString(response.body);
		assertNotNull(response.body, text);
		return text;
	}

	/** A request with mclogflag:true gets an id, and collect returns its log lines. */
	@Test
	public void flaggedRequestGetsAnIdAndCollectReturnsItsLines() throws Exception {
		String marker = UUID.randomUUID().toString();
		Response response = EcpTestApp.get("/logtest/leaf?marker=" + marker, "mclogflag", "true");
		assertEquals(200, response.status);
		String logId = response.header("mclogid");
		assertNotNull(logId);
		// The id is 32 lower-case hex characters.
		assertTrue(logId, logId.matches("[0-9a-f]{32}"));
		// mclserverurl points at this server's own port, which lets a collector find the node that
		// holds the log.
		assertTrue(response.header("mclserverurl"), response.header("mclserverurl").matches("http://.+:" + EcpTestApp.port()));
		String log = collect(logId);
		assertTrue(log, log.contains("[TrackingLog][HTTPREQUEST][Request][url=/logtest/leaf"));
		assertTrue(log, log.contains("leaf marker " + marker));
		// collect clears the id
		assertEquals("logId:" + logId + " empty string", collect(logId));
	}

	@Test
	public void requestWithoutTheFlagGetsNoId() throws Exception {
		Response response = EcpTestApp.get("/logtest/leaf?marker=none");
		assertEquals(200, response.status);
		assertNull(response.header("mclogid"));
		// mclogflag:false gives no id, the same as a request without the header.
		assertNull(EcpTestApp.get("/logtest/leaf?marker=none", "mclogflag", "false").header("mclogid"));
	}

	/** The log of a call to the next node (a RestTemplate or HttpClient call) is collected too. */
	@Test
	public void chainOfCallsIsCollectedThroughRestTemplate() throws Exception {
		String log = assertChainCollected("/logtest/chain", "rest");
		assertFalse(log, log.contains("#"));
	}

	@Test
	public void chainOfCallsIsCollectedThroughHttpClient() throws Exception {
		String log = assertChainCollected("/logtest/chain", "http");
		assertFalse(log, log.contains("#"));
	}

	/** Calls path (a node that calls /logtest/leaf through the client) and checks the collected chain; returns its log. */
	static String assertChainCollected(String path, String client) throws Exception {
		String marker = UUID.randomUUID().toString();
		Response response = EcpTestApp.get(path + "?client=" + client + "&marker=" + marker, "mclogflag", "true");
		assertEquals(response.body, 200, response.status);
		assertEquals("leaf " + marker, response.body);
		String logId = response.header("mclogid");
		String relation = EcpTestApp.get("/actuator/memorychainlog/log/getChainLogRelation?logId=" + logId).body;
		// The relation must record the remote call against the caller's own server URL.
		assertTrue(relation, relation.contains("call remote server{url:" + response.header("mclserverurl")));
		String log = collect(logId);
		// The expected order is: the caller's marker, then the CALLREMOTE line, then the leaf's
		// HTTPREQUEST line, then the leaf's marker. This order shows that the leaf's lines were
		// placed at the point of the call, not appended at the end.
		int parent = log.indexOf("chain marker " + marker);
		int remoteStart = log.indexOf("[TrackingLog][CALLREMOTE]");
		int child = log.indexOf("[TrackingLog][HTTPREQUEST][Request][url=/logtest/leaf");
		int leaf = log.indexOf("leaf marker " + marker);
		assertTrue(log, parent >= 0 && remoteStart > parent);
		// the next node's lines stand where the call was made
		assertTrue(log, child > remoteStart && leaf > child);
		return log;
	}

	/** level/change sets the root level; appender/get lists the appenders. */
	@Test
	public void levelChangeAndAppenderList() throws Exception {
		Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
		try {
			// Changing the root level to debug also sets org.springframework to DEBUG, overriding
			// the shipped WARN.
			Response response = EcpTestApp.get("/actuator/memorychainlog/log/level/change?level=debug");
			assertEquals(200, response.status);
			assertTrue(response.body, response.body.contains("response:sucessful"));
			assertEquals(Level.DEBUG, root.getLevel());
			assertEquals(Level.DEBUG, ((Logger) LoggerFactory.getLogger("org.springframework")).getLevel());
			EcpTestApp.get("/actuator/memorychainlog/log/level/package/change?packageName=com.syrotro.ecp.test.log&level=error");
			assertEquals(Level.ERROR, ((Logger) LoggerFactory.getLogger("com.syrotro.ecp.test.log")).getLevel());
		} finally {
			// back to the shipped levels
			LogTestSupport.reloadLogging();
		}
		assertEquals(Level.INFO, root.getLevel());
		// The body is a JSON array of "name|class" strings whose last element is the status text,
		// not an appender.
		List<String> appenders = JSON.parseArray(EcpTestApp.get("/actuator/memorychainlog/log/appender/get").body, String.class);
		assertTrue(appenders.toString(), appenders.contains("FILE|RollingFileAppender"));
		assertTrue(appenders.toString(), appenders.contains("KAFKA|KafkaAppender"));
		assertTrue(appenders.toString(), appenders.contains("MCLLogbackAppend|MCLLogbackAppend"));
		assertTrue(appenders.get(appenders.size() - 1).contains("response:sucessful"));
	}

	/** download zips the chosen logs with an index.html. */
	@Test
	public void downloadReturnsZipWithIndexHtml() throws Exception {
		String marker = UUID.randomUUID().toString();
		Response response = EcpTestApp.get("/logtest/leaf?marker=" + marker, "mclogflag", "true");
		String logId = response.header("mclogid");
		// The download body is a JSON array of {logId, mclServerUrl} pairs, one for each log to
		// include.
		String body = "[{\"logId\":\"" + logId + "\",\"mclServerUrl\":\"" + response.header("mclserverurl") + "\"}]";
		Map<String, String> zip = LogTestSupport.zip("POST", "/actuator/memorychainlog/log/download", body);
		assertTrue(zip.keySet().toString(), zip.containsKey("index.html"));
		// Each log is stored in the zip as <logId>.log; index.html links it through
		// data="<logId>.log", titled with the request path.
		assertTrue(zip.get(logId + ".log"), zip.get(logId + ".log").contains("leaf marker " + marker));
		String index = zip.get("index.html");
		assertTrue(index, index.contains("data=\"" + logId + ".log\""));
		assertTrue(index, index.contains("title=\"/logtest/leaf\""));
		// The ${chainmenu} placeholder of the page template must have been replaced.
		assertFalse(index, index.contains("${chainmenu}"));
	}
}

/*
 * Checks the Redis-backed HTTP session through the SessionTestController endpoints under
 * /h6session. A session made on the in-process instance is read and changed through a
 * SecondInstance child JVM, its creation and invalidation reach RecordingSessionListener, and its
 * Redis key carries the session timeout as its TTL. Each test takes the session id from the
 * SESSION cookie, which the set endpoint also returns as its body, and sends it back as a Cookie
 * header.
 */
package com.syrotro.ecp.test.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.service.cache.util.CacheConfigUtil;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * The HTTP session over Redis (necp.httpsession.redis=true in ecp-test.properties): shared by two
 * running instances, SessionListener calls, stored value kinds and the timeout.
 */
public class SessionTest {

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Test
	public void sessionSetOnOneInstanceIsReadOnAnother() throws Exception {
		Response set = EcpTestApp.get("/h6session/set?name=user&value=alice");
		assertEquals(200, set.status);
		String id = set.cookie("SESSION");
		assertNotNull(id);
		assertEquals(id, set.body);

		// The child JVM runs SecondInstance on the test class path with no extra system
		// properties, so it shares the Redis sessions and uses the plain cookie form; readPort
		// blocks until the child prints its port.
		List<String> cmd = EcpTestApp.javaCommand(SecondInstance.class.getName(), new ArrayList<String>());
		Process second = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		try {
			int port = SecondInstance.readPort(second);
			assertEquals("alice", call(port, "/h6session/get?name=user", id));
			// and back: a value set through the second instance is read through the first
			call(port, "/h6session/set?name=city&value=paris", id);
			assertEquals("paris", EcpTestApp.get("/h6session/get?name=city", "Cookie", "SESSION=" + id).body);
			// invalidated on the first, it is gone on the second (which had read it) and stays gone
			EcpTestApp.get("/h6session/invalidate", "Cookie", "SESSION=" + id);
			assertEquals("no session", call(port, "/h6session/get?name=user", id));
			assertEquals("no session", EcpTestApp.get("/h6session/get?name=user", "Cookie", "SESSION=" + id).body);
		}
		finally {
			// Closing the child's stdin ends its read loop so it exits by itself; destroy and the
			// bounded wait handle a child that does not.
			second.getOutputStream().close();
			second.destroy();
			second.waitFor(20, TimeUnit.SECONDS);
		}
	}

	@Test
	public void listenerCalledOnCreateAndInvalidate() throws Exception {
		Response set = EcpTestApp.get("/h6session/set?name=a&value=b");
		String id = set.cookie("SESSION");
		// EVENTS is static and collects events from every test in the JVM, so the checks look for
		// this id with contains instead of relying on size or order; the message prints the whole
		// list on failure.
		assertTrue(RecordingSessionListener.EVENTS.toString(), RecordingSessionListener.EVENTS.contains("created:" + id));
		Response end = EcpTestApp.get("/h6session/invalidate", "Cookie", "SESSION=" + id);
		assertEquals(id, end.body);
		assertTrue(RecordingSessionListener.EVENTS.toString(), RecordingSessionListener.EVENTS.contains("destroyed:" + id));
		assertEquals("no session", EcpTestApp.get("/h6session/get?name=a", "Cookie", "SESSION=" + id).body);
	}

	@Test
	public void valuesAndTimeout() throws Exception {
		String id = EcpTestApp.get("/h6session/setList?name=list").body;
		assertEquals("[\"a\",\"b\"]", EcpTestApp.get("/h6session/get?name=list", "Cookie", "SESSION=" + id).body.replace(" ", ""));
		// The key is the app id for "sessions", the separator "--:--", "sessions", the separator
		// again, then the id; for an id abc it is <appId>--:--sessions--:--abc.
		String key = new CacheConfigUtil().getAppId("sessions") + "--:--sessions--:--" + id;
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// The TTL counts down from the moment the session was saved, so the lower bound leaves
			// up to 100 seconds between the request and this read.
			long ttl = jedis.ttl(key);
			// session.timeout.seconds, 1800 by default
			assertTrue(key + " ttl " + ttl, ttl > 1700 && ttl <= 1800);
		}
	}

	/**
	 * Reads the whole body: with the \A delimiter the Scanner's first token is the entire stream,
	 * and an empty body gives "". A non-2xx status makes getInputStream throw, which fails the
	 * test.
	 */
	private static String call(int port, String path, String sessionId) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		conn.setRequestProperty("Cookie", "SESSION=" + sessionId);
		try (Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8")) {
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}
}

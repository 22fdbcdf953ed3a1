package com.syrotro.ecp.test.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cookie encoding (springsession.cookie.encode, read once when EcpCookieSerializer is built):
 * a second instance started with it set writes and reads the SESSION cookie Base64-encoded, on the
 * same Redis sessions as the first (plain) instance.
 */
public class SessionCookieEncodeTest {

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Test
	public void secondInstanceWithEncodeUsesBase64Cookie() throws Exception {
		Response set = EcpTestApp.get("/h6session/set?name=user&value=bob");
		String id = set.cookie("SESSION");
		assertEquals(id, set.body);
		String encoded = Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8));

		List<String> cmd = EcpTestApp.javaCommand(SecondInstance.class.getName(), Arrays.asList("-Dspringsession.cookie.encode=true"));
		Process second = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		try {
			int port = SecondInstance.readPort(second);
			// the encoded cookie finds the first instance's session; the plain one does not decode
			assertEquals("bob", call(port, "/h6session/get?name=user", encoded, null));
			assertEquals("no session", call(port, "/h6session/get?name=user", id, null));
			// a new session made there is sent back encoded
			String[] setCookie = new String[1];
			String newId = call(port, "/h6session/set?name=a&value=b", null, setCookie);
			assertNotNull(setCookie[0]);
			String value = Base64.getEncoder().encodeToString(newId.getBytes(StandardCharsets.UTF_8));
			assertTrue(setCookie[0], setCookie[0].startsWith("SESSION=" + value + ";"));
		}
		finally {
			second.getOutputStream().close();
			second.destroy();
			second.waitFor(20, TimeUnit.SECONDS);
		}
	}

	private static String call(int port, String path, String cookie, String[] setCookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (cookie != null) {
			conn.setRequestProperty("Cookie", "SESSION=" + cookie);
		}
		try (Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8")) {
			if (setCookie != null) {
				setCookie[0] = conn.getHeaderField("Set-Cookie");
			}
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}
}

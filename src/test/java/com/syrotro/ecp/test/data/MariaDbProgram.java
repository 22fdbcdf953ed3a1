package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.test.EcpTestApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The program over MariaDB (jdbc.* = 127.0.0.1:3306/test, MySQL Connector/J) in transaction.mode hibernate, started once in a
 * process of its own from DataSourceApp (@DataSource): the MySQL-only paths (systeminfo) and the
 * @DataSource pool read the jdbc.* settings once per process.
 */
final class MariaDbProgram {

	static final File DIR = new File("target/data-mariadb");
	static final String DRUID_USER = "druidadmin";
	static final String DRUID_PASSWORD = "druidpw1";
	static final String JDBC_URL = "jdbc:mysql://127.0.0.1:3306/test?useSSL=false";

	private static Process process;
	private static int port;

	private MariaDbProgram() {
	}

	/** Starts the process once (stopped when the test JVM ends) and returns its port. */
	static synchronized int start() throws Exception {
		if (process != null) {
			return port;
		}
		DIR.mkdirs();
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<String> options = new ArrayList<String>();
		String[] props = { "server.port=" + port, "jdbc.driver=com.mysql.jdbc.Driver", "jdbc.url=" + JDBC_URL,
				"jdbc.username=root", "jdbc.password=", "jdbc.maxActive=7",
				"druid.username=" + DRUID_USER, "druid.password=" + DRUID_PASSWORD,
				// the bind of DataSourceConfiguration happens before Tomcat starts: Tomcat's java: naming in the JVM
				"java.naming.factory.initial=org.apache.naming.java.javaURLContextFactory", "jndi.wait.time=0",
				// a user's application in the hibernate transaction mode
				"transaction.mode=hibernate",
				"resource.cache.dir.tmp=" + new File(DIR, "tqfile").getAbsolutePath(),
				"log.path=" + new File(DIR, "logs").getAbsolutePath() };
		for (String prop : props) {
			options.add("-D" + prop);
		}
		List<String> command = EcpTestApp.javaCommand(DataSourceApp.class.getName(), EcpTestApp.withTestProperties(options));
		process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log()).start();
		final Process started = process;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				started.destroy();
			}
		});
		long until = System.currentTimeMillis() + 180000;
		while (System.currentTimeMillis() < until) {
			assertTrue("the process ended, see " + log(), process.isAlive());
			if (log(). exists() && new String(Files.readAllBytes(log().toPath()), StandardCharsets.UTF_8).contains("JNDI ")) {
				return port;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("no start in time, see " + log());
	}

	static File log() {
		return new File(DIR, "program.log");
	}

	static String logText() throws IOException {
		return new String(Files.readAllBytes(log().toPath()), StandardCharsets.UTF_8);
	}

	/** status and body of a call to the process; the cookie header, when given, is sent; a form starting with { is sent as JSON */
	static String[] call(String method, String path, String cookie, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod(method);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", form.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
			conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		String body = "";
		if (in != null) {
			try (InputStream stream = in) {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = stream.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				body = new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
		}
		String setCookie = conn.getHeaderField("Set-Cookie");
		return new String[] { String.valueOf(status), body, setCookie == null ? "" : setCookie.split(";")[0] };
	}
}

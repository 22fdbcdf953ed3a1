package com.syrotro.ecp.test;

import com.syrotro.ecp.core.boot.Application;
import com.syrotro.ecp.core.boot.run.ApplicationBuilder;
import com.syrotro.ecp.stubs.registry.RegistryStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the program once per test JVM, as its main does (ApplicationBuilder over Application), on
 * a free port, after copying src/test/resources/ecp-test.properties into the system properties and
 * starting the registry and config-centre stand-in those settings name (127.0.0.1:18761); and
 * calls it over HTTP.
 */
public final class EcpTestApp {

	private static ConfigurableApplicationContext context;
	private static int port;
	private static RegistryStandIn registry;

	/**
	 * The registry and config-centre stand-in the program registers with, started once on a free
	 * port; the settings that name 127.0.0.1:18761 are pointed at it.
	 */
	public static synchronized RegistryStandIn registry() {
		if (registry == null) {
			loadTestProperties();
			try {
				int registryPort;
				try (ServerSocket socket = new ServerSocket(0)) {
					registryPort = socket.getLocalPort();
				}
				for (String name : new String[] { "mapp.serviceRegisterUrl", "nacos.config.address" }) {
					String value = System.getProperty(name);
					if (value != null) {
						System.setProperty(name, value.replace(":18761", ":" + registryPort));
					}
				}
				registry = new RegistryStandIn(registryPort);
			}
			catch (IOException e) {
				throw new IllegalStateException(e);
			}
			registry.start();
			// the config centre value the program reads at start (nacos.config.* in ecp-test.properties)
			registry.setConfig("ecp-test", "ECP_GROUP", null, "mapp.test.fromconfig=at-start\n");
		}
		return registry;
	}

	private EcpTestApp() {
	}

	private static boolean propertiesLoaded;

	/** Copies ecp-test.properties into the system properties once (a value already set wins). */
	public static synchronized void loadTestProperties() {
		if (propertiesLoaded) {
			return;
		}
		try (InputStream in = EcpTestApp.class.getResourceAsStream("/ecp-test.properties")) {
			Properties props = new Properties();
			if (in != null) {
				props.load(in);
			}
			for (String name : props.stringPropertyNames()) {
				if (System.getProperty(name) == null) {
					System.setProperty(name, props.getProperty(name));
				}
			}
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
		propertiesLoaded = true;
	}

	/**
	 * The command that runs mainClass in a JVM of its own on this class path: the JDK 17 flags the
	 * program needs, then the options (-D...), then the class.
	 */
	public static List<String> javaCommand(String mainClass, List<String> options) {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String pkg : new String[] { "java.lang", "java.lang.reflect", "java.util", "java.io" }) {
			command.add("--add-opens");
			command.add("java.base/" + pkg + "=ALL-UNNAMED");
		}
		command.addAll(options);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		return command;
	}

	/** Adds to the options a -D option for each setting of ecp-test.properties that they do not set. */
	public static List<String> withTestProperties(List<String> options) throws IOException {
		Properties test = new Properties();
		try (InputStream in = EcpTestApp.class.getResourceAsStream("/ecp-test.properties")) {
			test.load(in);
		}
		for (String key : test.stringPropertyNames()) {
			if (options.toString().indexOf("-D" + key + "=") < 0) {
				options.add("-D" + key + "=" + test.getProperty(key));
			}
		}
		return options;
	}

	public static synchronized ConfigurableApplicationContext start() {
		if (context == null) {
			loadTestProperties();
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("server.port", String.valueOf(port));
			registry();
			context = new ApplicationBuilder(Application.class).run();
		}
		return context;
	}

	public static int port() {
		start();
		return port;
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** GET; headers are given as name, value, name, value ... */
	public static Response get(String path, String... headers) throws IOException {
		return call("GET", path, null, null, headers);
	}

	public static Response post(String path, String contentType, String body, String... headers) throws IOException {
		return call("POST", path, contentType, body, headers);
	}

	public static Response call(String method, String path, String contentType, String body, String... headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
		conn.setRequestMethod(method);
		conn.setInstanceFollowRedirects(false);
		for (int i = 0; i + 1 < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			conn.setDoOutput(true);
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = conn.getResponseCode();
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream stream = in) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = stream.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
			}
		}
		return new Response(status, conn.getHeaderFields(), new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}

	/** An HTTP answer. */
	public static final class Response {
		public final int status;
		public final Map<String, List<String>> headers;
		public final String body;

		Response(int status, Map<String, List<String>> headers, String body) {
			this.status = status;
			this.headers = headers;
			this.body = body;
		}

		/** The first value of a header (case-insensitive), or null. */
		public String header(String name) {
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
				if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
					return entry.getValue().get(0);
				}
			}
			return null;
		}

		/** The value of a cookie the answer sets, or null. */
		public String cookie(String name) {
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
				if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Set-Cookie")) {
					for (String value : entry.getValue()) {
						if (value.startsWith(name + "=")) {
							return value.substring(name.length() + 1).split(";")[0];
						}
					}
				}
			}
			return null;
		}
	}
}

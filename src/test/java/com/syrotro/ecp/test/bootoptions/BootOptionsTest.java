/*
 * Starts two separate JVMs and checks them from outside. The first runs OptionsApp with every boot
 * option set, over TLS. The second runs WebXmlStart on a webapp folder that startBoth writes. The
 * tests reach them through raw socket HTTP exchanges, through JMX reads of Tomcat's MBeans, and by
 * searching each process's log file. startBoth fills the static ports, the SSLContext and
 * PROCESSES; call and awaitAnswer read all three. awaitAnswer relies on PROCESSES holding the
 * options process at index 0 and the web.xml process at index 1.
 */
package com.syrotro.ecp.test.bootoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.core.boot.cons.EcpBootConst;
import com.syrotro.ecp.test.EcpTestApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The boot options. The settings are read once at class init (EcpBootConst and the
 * factory beans), so the program runs in processes of its own: OptionsApp over HTTPS with every
 * option set, under the context path /vapp, and the web.xml start (WebXmlStart deploying a webapp folder written here). The
 * Swagger guard without the flag is checked on the shared program.
 */
public class BootOptionsTest {

	/**
	 * Working folder for the key store, the webapp, each process's temp and log folders, and the
	 * captured console logs.
	 */
	private static final File DIR = new File("target/bootoptions");
	private static final String STORE_PASS = "storepw1";
	private static final String KEY_PASS = "keypw123";

	/**
	 * Kept in launch order, options first and webxml second, because awaitAnswer picks a process
	 * and its log by index.
	 */
	private static final List<Process> PROCESSES = new ArrayList<Process>();
	private static int httpsPort;
	private static int jmxPort;
	private static int webXmlPort;
	/**
	 * Trusts only the key pair that keytool generates here, so call can open TLS sockets to the
	 * options process.
	 */
	private static SSLContext ssl;

	/**
	 * Both processes are launched before either is awaited, so their start-ups overlap;
	 * awaitAnswer can wait up to three minutes each.
	 */
	@BeforeClass
	public static void startBoth() throws Exception {
		DIR.mkdirs();
		File keystore = new File(DIR, "server.jks");
		// keytool -genkeypair fails when the alias already exists, so a key store left by an
		// earlier run is removed first.
		keystore.delete();
		run(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "ecp", "-keyalg",
				"RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "JKS", "-keystore",
				keystore.getPath(), "-storepass", STORE_PASS, "-keypass", KEY_PASS);
		// The same key store serves as the trust store, so the self-signed certificate the server
		// presents is trusted directly.
		KeyStore trust = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			trust.load(in, STORE_PASS.toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		// No key managers are passed, so the client presents no certificate of its own.
		ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);

		// Each port is taken by binding port 0 and releasing it again; the child process binds it
		// later.
		httpsPort = freePort();
		jmxPort = freePort();
		webXmlPort = freePort();
		PROCESSES.add(launch("options", OptionsApp.class.getName(), Arrays.asList("server.port=" + httpsPort, "server.contextpath=/vapp",
				"server.httpsPort=" + httpsPort, "server.sslkeyStore=" + keystore.getAbsolutePath(),
				"server.sslkeyStorePassword=" + STORE_PASS, "server.sslkeyPassword=" + KEY_PASS,
				"server.connector.attrs=maxKeepAliveRequests=5", "server.maxThreads=7", "server.connectionTimeout=1500",
				"server.maxFileSize=1KB", "server.maxRequestSize=4KB", "server.mimeMappings=ecpx@application/x-ecp-test",
				"server.httpMethods=GET,POST,HEAD,OPTIONS", "server.cache.ttl=7000", "swagger.enabled=true",
				"cors.allowedOrigin=http://a.example,http://b.example", "cors.allowCredentials=true",
				"com.sun.management.jmxremote.port=" + jmxPort, "com.sun.management.jmxremote.rmi.port=" + jmxPort,
				"com.sun.management.jmxremote.authenticate=false", "com.sun.management.jmxremote.ssl=false",
				"java.rmi.server.hostname=127.0.0.1", "security.check=false")));

		// A minimal webapp: web.xml starts the framework through CommonContextLoaderListener and
		// maps a DispatcherServlet to every path. applicationContext.xml declares only
		// CommonWebMvcConfiguration.
		File webapp = new File(DIR, "webapp");
		new File(webapp, "WEB-INF").mkdirs();
		write(new File(webapp, "WEB-INF/web.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\" metadata-complete=\"true\">\n"
				+ "  <context-param><param-name>contextConfigLocation</param-name>\n"
				+ "    <param-value>/WEB-INF/applicationContext.xml,classpath*:/META-INF/ecp-boot/*.xml</param-value></context-param>\n"
				+ "  <listener><listener-class>com.syrotro.ecp.framework.listener.CommonContextLoaderListener</listener-class></listener>\n"
				+ "  <servlet><servlet-name>dispatcher</servlet-name>\n"
				+ "    <servlet-class>org.springframework.web.servlet.DispatcherServlet</servlet-class>\n"
				+ "    <init-param><param-name>contextConfigLocation</param-name><param-value>"
				+ EcpBootConst.SERVLET_CONTEXT_CONFIG_LOCATION + "</param-value></init-param>\n"
				+ "    <load-on-startup>1</load-on-startup></servlet>\n"
				+ "  <servlet-mapping><servlet-name>dispatcher</servlet-name><url-pattern>/*</url-pattern></servlet-mapping>\n"
				+ "</web-app>\n");
		write(new File(webapp, "WEB-INF/applicationContext.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "  xmlns:context=\"http://www.springframework.org/schema/context\" xsi:schemaLocation=\""
				+ "http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd "
				+ "http://www.springframework.org/schema/context http://www.springframework.org/schema/context/spring-context.xsd\">\n"
				+ "  <context:annotation-config/>\n"
				+ "  <bean class=\"com.syrotro.ecp.core.boot.web.CommonWebMvcConfiguration\"/>\n"
				+ "</beans>\n");
		// WebXmlStart reads the port and the webapp folder as its two program arguments, in that
		// order.
		PROCESSES.add(launch("webxml", WebXmlStart.class.getName(), Arrays.asList("server.port=" + webXmlPort,
				"necp.scanwebcomp.enabled=true"), String.valueOf(webXmlPort), webapp.getPath()));

		// The options process is probed over TLS and the web.xml process over plain HTTP, matching
		// how each is configured.
		awaitAnswer(0, true, httpsPort);
		awaitAnswer(1, false, webXmlPort);
	}

	/**
	 * Every process is destroyed first and only then awaited, so they shut down in parallel rather
	 * than one after another.
	 */
	@AfterClass
	public static void stopBoth() throws Exception {
		for (Process process : PROCESSES) {
			process.destroy();
		}
		for (Process process : PROCESSES) {
			process.waitFor();
		}
	}

	// server.connector.attrs, server.maxThreads, server.connectionTimeout on the connector
	@Test
	public void connectorSettingsReachTheConnector() throws Exception {
		// Connects through the RMI registry on jmxPort, which also serves as the RMI port, so one
		// port is enough.
		try (JMXConnector jmx = JMXConnectorFactory.connect(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi"))) {
			MBeanServerConnection server = jmx.getMBeanServerConnection();
			// Takes the first ThreadPool MBean; the options process runs a single connector.
			ObjectName pool = server.queryNames(new ObjectName("Tomcat:type=ThreadPool,name=*"), null).iterator().next();
			assertEquals(5, server.getAttribute(pool, "maxKeepAliveRequests"));
			assertEquals(7, server.getAttribute(pool, "maxThreads"));
			assertEquals(1500, server.getAttribute(pool, "connectionTimeout"));
			assertEquals(4, server.getAttribute(pool, "acceptorThreadCount"));
		}
		// The log line confirms that the connector attribute went through setTomcatExtAttrs and
		// was not just a default value.
		assertTrue(log("options").contains("setTomcatExtAttrs key=[maxKeepAliveRequests], val=[5]."));
	}

	// server.httpsPort with the key store: the same endpoints over TLS
	@Test
	public void httpsServesTheSameEndpoints() throws Exception {
		Answer answer = call(true, httpsPort, "GET", "/actuator/envinfo/java.version", null);
		assertEquals(200, answer.status);
		assertEquals("ecp", answer.header("Server"));
		assertTrue(answer.body, answer.body.contains("java.version --->>>  " + System.getProperty("java.version")));
	}

	// the MultipartConfigElement (server.maxFileSize=1KB) on the DispatcherServlet registration
	@Test
	public void uploadReachesTheControllerAndOneOverTheLimitIsRefused() throws Exception {
		// 700 bytes is under the 1 KB (1024 byte) file limit, so the controller answers with the
		// name and size. 2000 bytes is over it, so the request is refused before the controller
		// runs.
		Answer small = upload(new byte[700]);
		assertEquals(small.body, 200, small.status);
		assertEquals("a.txt:700", small.body);
		Answer big = upload(new byte[2000]);
		assertTrue(big.status >= 400);
		assertFalse(big.body.contains("a.txt:"));
		assertTrue(log("options").contains("The field file exceeds its maximum permitted size of 1024 bytes."));
	}

	// server.mimeMappings, server.httpMethods (the methods served: the constraint on /* refuses the others),
	// server.cache.ttl
	@Test
	public void mimeMappingsHttpMethodsAndCacheTtl() throws Exception {
		Answer file = call(true, httpsPort, "GET", "/bootoptions/a.ecpx", null);
		assertEquals(200, file.status);
		assertTrue(file.header("Content-Type"), file.header("Content-Type").startsWith("application/x-ecp-test"));
		// PUT and DELETE are not in server.httpMethods, so the constraint on every path answers
		// 403. An empty body still sends Content-Length: 0.
		assertEquals(403, call(true, httpsPort, "PUT", "/actuator/envinfo", new byte[0]).status);
		assertEquals(403, call(true, httpsPort, "DELETE", "/bootoptions/a.ecpx", null).status);
		assertEquals(200, call(true, httpsPort, "GET", "/actuator/envinfo/x", null).status);
		try (JMXConnector jmx = JMXConnectorFactory.connect(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi"))) {
			MBeanServerConnection server = jmx.getMBeanServerConnection();
			ObjectName cache = server.queryNames(new ObjectName("Tomcat:type=WebResourceRoot,name=Cache,*"), null).iterator().next();
			assertEquals(7000L, ((Number) server.getAttribute(cache, "ttl")).longValue());
		}
	}

	// @EnableEcpCors on the application class, cors.* settings
	@Test
	public void corsPreflightGetsTheCorsHeaders() throws Exception {
		// b.example is one of the two allowed origins and credentials are allowed, so the
		// preflight echoes the origin and the requested method.
		Answer answer = call(true, httpsPort, "OPTIONS", "/actuator/envinfo", null, "Origin", "http://b.example",
				"Access-Control-Request-Method", "POST");
		assertEquals(200, answer.status);
		assertEquals("http://b.example", answer.header("Access-Control-Allow-Origin"));
		assertEquals("true", answer.header("Access-Control-Allow-Credentials"));
		assertEquals("POST", answer.header("Access-Control-Allow-Methods"));
		// c.example is not listed, so the preflight is refused and carries no Allow-Origin header.
		Answer other = call(true, httpsPort, "OPTIONS", "/actuator/envinfo", null, "Origin", "http://c.example",
				"Access-Control-Request-Method", "POST");
		assertEquals(403, other.status);
		assertNull(other.header("Access-Control-Allow-Origin"));
	}

	// @EnableEcpSwagger with swagger.enabled=true lists the controllers under basePackage
	@Test
	public void swaggerListsTheControllersUnderBasePackage() throws Exception {
		// basePackage covers com.syrotro.ecp.test, so OptionsController's upload path is
		// documented, while the framework's actuator endpoints stay out.
		Answer docs = call(true, httpsPort, "GET", "/v2/api-docs", null);
		assertEquals(docs.body, 200, docs.status);
		assertTrue(docs.body, docs.body.contains("/test/bootoptions/upload"));
		assertFalse(docs.body.contains("/actuator/envinfo"));
	}

	// without the flag (the shared program) the SwaggerInterceptor answers 401
	@Test
	public void swaggerWithoutTheFlagAnswers401() throws Exception {
		EcpTestApp.start();
		// the SecurityFilter would refuse the bare call first (no CM header)
		String savedCheck = System.setProperty("security.check", "false");
		try {
			EcpTestApp.Response response = EcpTestApp.get("/v2/api-docs");
			assertEquals(401, response.status);
			assertTrue(response.body.contains("HTTP Status 401"));
		}
		finally {
			if (savedCheck == null) {
				System.clearProperty("security.check");
			}
			else {
				System.setProperty("security.check", savedCheck);
			}
		}
	}

	// a context path: Tomcat finds the error page inside the context
	@Test
	public void unknownPageUnderTheContextPathGetsThe404Page() throws Exception {
		// call prefixes /vapp, so the request goes to /vapp/nothing.html and the 404 page has to
		// be resolved inside that context.
		Answer answer = call(true, httpsPort, "GET", "/nothing.html", null);
		assertEquals(404, answer.status);
		assertTrue(answer.body, answer.body.contains("<h1>404</h1>"));
	}

	// a web.xml listing CommonContextLoaderListener starts the framework in a container
	@Test
	public void webXmlStartRunsTheInitialisersAndPropSourceRegister() throws Exception {
		// application.properties, copied into the system properties by PropSourceRegister
		Answer props = call(false, webXmlPort, "GET", "/actuator/envinfo/hadoop.uri", null);
		assertEquals(props.body, 200, props.status);
		assertTrue(props.body, props.body.contains("hadoop.uri --->>>  file:///"));
		// the SPI ServletContextListeners (SecurityConfigListener)
		Answer login = call(false, webXmlPort, "GET", "/actuator/envinfo/spring.security.login.url", null);
		assertTrue(login.body, login.body.contains("spring.security.login.url --->>>  /default/login.html"));
		String log = log("webxml");
		assertTrue(log.contains("CommonContextLoaderListener Initialized"));
		// WebComponentRegister (necp.scanwebcomp.enabled=true) has a provider for WebLogic only
		assertTrue(log.contains("can not find web component register provider:org.apache.catalina.core.ApplicationContextFacade"));
	}

	private static Answer upload(byte[] content) throws IOException {
		// The multipart body is built by hand: one part named file with filename a.txt, followed
		// by the closing delimiter (boundary with a trailing --).
		String boundary = "bootoptionsboundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return call(true, httpsPort, "POST", "/test/bootoptions/upload", body.toByteArray(), "Content-Type",
				"multipart/form-data; boundary=" + boundary);
	}

	/** One HTTP/1.1 exchange on a socket of its own (HttpURLConnection refuses Origin headers); OptionsApp's under /vapp. */
	private static Answer call(boolean tls, int port, String method, String path, byte[] body, String... headers)
			throws IOException {
		// Only the options process has the /vapp context; every other port is called at the root.
		path = (port == httpsPort ? "/vapp" : "") + path;
		try (Socket socket = tls ? ssl.getSocketFactory().createSocket("127.0.0.1", port) : new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(30000);
			StringBuilder request = new StringBuilder(method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + port
					+ "\r\nConnection: close\r\n");
			// The extra headers come as name/value pairs; an odd trailing name is skipped because
			// the loop needs i + 1 in range.
			for (int i = 0; i + 1 < headers.length; i += 2) {
				request.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
			}
			// Content-Length is sent only when a body is given, even an empty one. GET calls pass
			// null and send none.
			if (body != null) {
				request.append("Content-Length: ").append(body.length).append("\r\n");
			}
			OutputStream out = socket.getOutputStream();
			out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			if (body != null) {
				out.write(body);
			}
			out.flush();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// With Connection: close the server ends the stream after the answer, so reading stops
			// at end of stream. A read failure keeps whatever bytes arrived.
			try {
				while ((n = socket.getInputStream().read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
			}
			catch (IOException e) {
				// a refused upload may be cut off after the answer
			}
			// ISO-8859-1 maps each byte to one char, so Answer can count chunk sizes in bytes
			// before it decodes the body as UTF-8.
			return new Answer(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
		}
	}

	/** A parsed HTTP answer. */
	private static final class Answer {
		final int status;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		final String body;

		Answer(String raw) {
			int end = raw.indexOf("\r\n\r\n");
			String[] lines = raw.substring(0, end < 0 ? raw.length() : end).split("\r\n");
			// For "HTTP/1.1 200 OK" the characters at 9 to 11 are 200. A status line of 12
			// characters or fewer, or no answer at all, gives -1, which awaitAnswer treats as not
			// yet up.
			status = lines[0].length() > 12 ? Integer.parseInt(lines[0].substring(9, 12)) : -1;
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				// Header names are stored lower-cased, and header() lower-cases its argument too,
				// so lookups ignore case. A repeated header keeps its last value.
				headers.put(lines[i].substring(0, colon).toLowerCase(), lines[i].substring(colon + 1).trim());
			}
			// Without the blank line that ends the headers there is no body, and the body becomes
			// empty.
			String rest = end < 0 ? "" : raw.substring(end + 4);
			// Chunked bodies are joined, for example "5\r\nhello\r\n0\r\n\r\n" gives "hello". Each
			// size line is hex, its chunk is copied, and pos skips the chunk plus its CRLF. A zero
			// size or a missing line end stops the loop.
			if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
				StringBuilder joined = new StringBuilder();
				int pos = 0;
				while (pos < rest.length()) {
					int eol = rest.indexOf("\r\n", pos);
					int size = eol < 0 ? 0 : Integer.parseInt(rest.substring(pos, eol).trim(), 16);
					if (size == 0) {
						break;
					}
					joined.append(rest, eol + 2, Math.min(rest.length(), eol + 2 + size));
					pos = eol + 2 + size + 2;
				}
				rest = joined.toString();
			}
			// The ISO-8859-1 chars are turned back into the original bytes and decoded as UTF-8.
			body = new String(rest.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		}

		String header(String name) {
			return headers.get(name.toLowerCase());
		}
	}

	private static Process launch(String name, String mainClass, List<String> props, String... args) throws IOException {
		List<String> options = new ArrayList<String>();
		// Each process gets its own temp and log folders under DIR, named after it, so the two
		// processes don't share them.
		options.add("-Dresource.cache.dir.tmp=" + new File(DIR, name + "-tqfile").getAbsolutePath());
		options.add("-Dlog.path=" + new File(DIR, name + "-logs").getAbsolutePath());
		for (String prop : props) {
			options.add("-D" + prop);
		}
		// the settings the tests' program starts with (the other areas' test beans need them)
		List<String> command = EcpTestApp.javaCommand(mainClass, EcpTestApp.withTestProperties(options));
		// Program arguments follow the main class; WebXmlStart takes port and folder here, and
		// OptionsApp gets none.
		command.addAll(Arrays.asList(args));
		// stdout and stderr go together into DIR/name.log, the file that log(name) and awaitAnswer
		// read.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(DIR, name + ".log")).start();
	}

	/** Waits until the process answers HTTP (any status), failing when it ends first. */
	private static void awaitAnswer(int index, boolean tls, int port) throws Exception {
		// Polls every half second for at most three minutes. It fails at once when the process has
		// exited or its log reports a failed start.
		long until = System.currentTimeMillis() + 180000;
		while (System.currentTimeMillis() < until) {
			assertTrue("the process ended, see " + DIR + "/*.log", PROCESSES.get(index).isAlive());
			assertFalse("the start failed, see " + DIR + "/*.log", log(index == 0 ? "options" : "webxml").contains("startup failed"));
			try {
				// Any parsed status counts as an answer, even an error status. A connection
				// refusal throws and the loop simply retries.
				if (call(tls, port, "GET", "/actuator/envinfo/java.version", null).status > 0) {
					return;
				}
			}
			catch (IOException e) {
				// not up yet
			}
			Thread.sleep(500);
		}
		throw new AssertionError("no answer on port " + port);
	}

	private static String log(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DIR, name + ".log").toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void run(String... command) throws Exception {
		// keytool's output goes to keytool.log, and any exit code other than zero fails the class
		// set-up.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(DIR, "keytool.log")).start();
		assertEquals(0, process.waitFor());
	}

	private static int freePort() throws IOException {
		// Port 0 lets the operating system pick a free port; the socket is closed again at once so
		// a process can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}

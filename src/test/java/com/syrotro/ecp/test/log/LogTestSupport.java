package com.syrotro.ecp.test.log;

import com.syrotro.ecp.core.service.util.LogbackUtil;
import com.syrotro.ecp.framework.log.memorychainlog.MCLFactory;
import com.syrotro.ecp.test.EcpTestApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers of the logging tests.
 */
final class LogTestSupport {

	private LogTestSupport() {
	}

	/**
	 * Sets the program's logging up again as its start does: LogbackListener (LogbackUtil.initial,
	 * which reads the settings again) and then MCLListener (the memory chain log appender).
	 */
	static void reloadLogging() {
		LogbackUtil.setInited(false);
		LogbackUtil.initial();
		MCLFactory.initMemoryChainLog();
	}

	/** The folder the program's log files are written to: ${log.path}/${app.name}. */
	static File logDir() {
		return new File(System.getProperty("log.path"), System.getProperty("app.name"));
	}

	/** Calls the program and returns the answer's zip entries (name to text); fails on a non-200 answer. */
	static Map<String, String> zip(String method, String path, String json) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(EcpTestApp.url(path)).openConnection();
		conn.setRequestMethod(method);
		if (json != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		if (conn.getResponseCode() != 200) {
			throw new IllegalStateException(path + " answered " + conn.getResponseCode());
		}
		Map<String, String> entries = new LinkedHashMap<String, String>();
		try (InputStream in = conn.getInputStream(); ZipInputStream zip = new ZipInputStream(in)) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = zip.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				entries.put(entry.getName(), new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}
}

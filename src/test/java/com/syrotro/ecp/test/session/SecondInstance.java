package com.syrotro.ecp.test.session;

import com.syrotro.ecp.test.EcpTestApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Test-only: a second instance of the program in its own JVM (started by the session tests on the
 * test class path); prints its port and runs until its input closes.
 */
public final class SecondInstance {

	private SecondInstance() {
	}

	public static void main(String[] args) throws Exception {
		EcpTestApp.start();
		System.out.println("ECP-PORT " + EcpTestApp.port());
		System.out.flush();
		while (System.in.read() >= 0) {
			// runs until the parent closes the pipe
		}
		System.exit(0);
	}

	/** The port the started instance prints; its further output is drained so it never blocks on a full pipe. */
	static int readPort(Process process) throws Exception {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("ECP-PORT ")) {
				Thread drain = new Thread(() -> {
					try {
						while (reader.readLine() != null) {
							// drop
						}
					}
					catch (Exception e) {
						// process ended
					}
				});
				drain.setDaemon(true);
				drain.start();
				return Integer.parseInt(line.substring(9).trim());
			}
		}
		throw new IllegalStateException("the second instance did not start");
	}
}

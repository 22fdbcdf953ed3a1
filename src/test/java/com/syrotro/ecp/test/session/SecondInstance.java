package com.syrotro.ecp.test.session;

import com.syrotro.ecp.test.EcpTestApp;

/**
 * Test-only: a second instance of the program in its own JVM (started by SessionTest on the test
 * class path); prints its port and runs until its input closes.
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
}

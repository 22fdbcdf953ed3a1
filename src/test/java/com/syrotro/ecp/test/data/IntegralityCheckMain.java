package com.syrotro.ecp.test.data;

import com.syrotro.ecp.framework.jpa.JpaConfigListener;

/**
 * Runs JpaConfigListener as the program's start does; DataIntegralityCheckTest starts it in a JVM of
 * its own, since a failed check fails the start. "CHECK PASSED" is printed only when the listener returns.
 */
public class IntegralityCheckMain {

	public static void main(String[] args) {
		new JpaConfigListener().contextInitialized(null);
		System.out.println("CHECK PASSED");
	}
}

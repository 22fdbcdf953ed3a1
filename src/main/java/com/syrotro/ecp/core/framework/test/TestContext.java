/*
 * Singleton flag telling whether code runs in a test context; the private constructor leaves
 * INSTANCE as the only instance, and the flag starts false.
 */
package com.syrotro.ecp.core.framework.test;

public final class TestContext {

	private boolean inTestContext;

	private TestContext() {

	}

	public boolean isInTestContext() {
		return inTestContext;
	}

	public void setInTestContext(boolean newinTestContext) {
		this.inTestContext = newinTestContext;
	}

	public static final TestContext INSTANCE = new TestContext();

}

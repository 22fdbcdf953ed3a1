/*
 * Per-thread holder for the ExtDataSource of the call in progress. ExtDataSourceBeanProxy sets it
 * around covered calls, and getContext returns null outside them.
 */
package com.syrotro.ecp.framework.jpa.extds;

public final class ExtDataSourceContext {

	private ExtDataSourceContext() {}

	private static ThreadLocal<ExtDataSource> threadContext = new ThreadLocal<ExtDataSource>();

	public static void setContext(ExtDataSource context) {
		threadContext.set(context);
	}

	public static ExtDataSource getContext() {
		return threadContext.get();
	}

	/**
	 * remove() drops the thread's entry, so a pooled thread carries no annotation into its next
	 * call.
	 */
	public static void clear() {
		threadContext.remove();
	}
}

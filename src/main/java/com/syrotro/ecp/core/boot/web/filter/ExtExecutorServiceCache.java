/*
 * Holds one shared single-thread executor, so tasks run one at a time in the order they were
 * submitted. Its thread is a daemon, so a pending task does not keep the JVM from exiting.
 */
package com.syrotro.ecp.core.boot.web.filter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The executor that runs the static-resource unzip off the start thread when
 * resource.cache.async=true.
 */
public final class ExtExecutorServiceCache {

	private static final ExecutorService INSTANCE = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ext-resource-executor");
			thread.setDaemon(true);
			return thread;
		}
	});

	private ExtExecutorServiceCache() {
	}

	public static boolean beAsync() {
		// Any value other than exactly "true", including "TRUE", leaves the feature off.
		return "true".equals(System.getProperty("resource.cache.async", "false"));
	}

	public static ExecutorService getINSTANCE() {
		return INSTANCE;
	}
}

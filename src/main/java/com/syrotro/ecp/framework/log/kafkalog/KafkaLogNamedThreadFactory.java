package com.syrotro.ecp.framework.log.kafkalog;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class KafkaLogNamedThreadFactory implements ThreadFactory {
	private String prefix = null;

	public KafkaLogNamedThreadFactory(String prefix) {
		this.prefix = prefix;
	}

	private final AtomicInteger threadNumber = new AtomicInteger(1);

	/**
	 * Threads are named prefix-1, prefix-2 and so on, for example te-log-schedule-1. They are
	 * daemon threads, so a pool that is never shut down does not keep the JVM running.
	 */
	public Thread newThread(Runnable runnable) {
		SecurityManager s = System.getSecurityManager();
		ThreadGroup threadGroup = (s == null) ? Thread.currentThread().getThreadGroup() : s.getThreadGroup();
		String name = this.prefix + "-" + threadNumber.getAndIncrement();

		Thread t = new Thread(threadGroup,runnable, name);
		t.setDaemon(true);
		return t;
	}
}

package com.syrotro.ecp.framework.log.memorychainlog.log;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class MCLogNamedThreadFactory implements ThreadFactory {
	
	private String prefix;

	/**
	 * 构造方法
	 * @param prefix 线程名的前缀
	 */
    public MCLogNamedThreadFactory(String prefix) {
    	this.prefix = prefix;
	}
	
	private final AtomicInteger threadNumber = new AtomicInteger(1);

    public Thread newThread(Runnable runnable) {
        SecurityManager s = System.getSecurityManager();
        ThreadGroup threadGroup = (s == null) ? Thread.currentThread().getThreadGroup() : s
                .getThreadGroup();

        // Names threads as prefix plus a counter from 1, e.g. "mcl-log-schedule-1".
        String name = prefix + "-" + threadNumber.getAndIncrement();
        Thread thread = new Thread(threadGroup, runnable, name);
        // A daemon thread does not keep the JVM from exiting if its pool is never shut down.
        thread.setDaemon(true);

        return thread;
    }
	

}

/*
 * Keeps one fixed-size pool per requested thread count in a static map. A pool is built on the
 * first request for that size and then returned to every later caller.
 */
package com.syrotro.ecp.framework.async.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared pools of daemon threads, one per pool size: INSTANCE(n) always gives the same pool of n
 * threads.
 */
public final class ExtExecutorsService {

	private static final Map<Integer, ExecutorService> POOLS = new ConcurrentHashMap<Integer, ExecutorService>();

	private ExtExecutorsService() {
	}

	public static ExecutorService INSTANCE(final int size) {
		ExecutorService pool = POOLS.get(size);
		if (pool == null) {
			// The second get under the lock keeps two threads that both saw null from each
			// building a pool for the same size.
			synchronized (POOLS) {
				pool = POOLS.get(size);
				if (pool == null) {
					// Each pool has its own counter, so size 4 names its threads ext-executor-4-1,
					// ext-executor-4-2 and so on.
					final AtomicInteger count = new AtomicInteger();
					pool = Executors.newFixedThreadPool(size, new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread thread = new Thread(r, "ext-executor-" + size + "-" + count.incrementAndGet());
							// Daemon threads do not keep the JVM alive at exit, even while the
							// pool is still open.
							thread.setDaemon(true);
							return thread;
						}
					});
					POOLS.put(size, pool);
				}
			}
		}
		return pool;
	}
}

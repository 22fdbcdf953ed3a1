package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs service methods on the calling thread or on the shared pool.
 */
public final class ExecutorUtil implements IEcpToolLogic {

	private static final IEcpLog LOG = EcpLogFactory.getLog(ExecutorUtil.class);

	/** The pool asynchronous calls run on; its daemon threads do not hold the JVM open. */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ecp-async-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	private ExecutorUtil() {
	}

	/** Calls the method now; what it throws comes out unchanged. */
	public static Object synExecute(Object obj, Method method, Object[] args) {
		try {
			method.setAccessible(true);
			return method.invoke(obj, args);
		}
		catch (InvocationTargetException e) {
			throw ExecutorUtil.<RuntimeException>rethrow(e.getTargetException());
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Calls the method on the shared pool and returns at once. The sid names the caller in the
	 * log when the call fails.
	 */
	public static void asyExecuteLocalServiceWithECPBySidNoBlock(final Object obj, final Method method,
			final Object[] args, final String sid) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					synExecute(obj, method, args);
				}
				catch (Throwable e) {
					if (LOG.isErrorEnabled()) {
						LOG.error("asynchronous call of " + sid + " failed", e);
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> E rethrow(Throwable e) throws E {
		throw (E) e;
	}
}

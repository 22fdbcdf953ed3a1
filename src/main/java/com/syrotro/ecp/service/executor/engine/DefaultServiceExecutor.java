package com.syrotro.ecp.service.executor.engine;

import com.syrotro.ecp.service.executor.ServiceMessage;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs service handlers on its thread pool, one task per message.
 */
public class DefaultServiceExecutor {

	private ThreadPoolExecutor executor;

	public ThreadPoolExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(ThreadPoolExecutor executor) {
		this.executor = executor;
	}

	/** Queues handler.service(request); the future gives the answer. */
	public Future<ServiceMessage> execute(final DefaultServiceHandler handler, final ServiceMessage request) {
		ServiceTask task = new ServiceTask(new Callable<ServiceMessage>() {
			@Override
			public ServiceMessage call() throws Exception {
				return handler.service(request);
			}
		}, request.getPriority());
		executor.execute(task);
		return task;
	}

	/** A queued message, carrying its priority for TaskComparator. */
	public static class ServiceTask extends FutureTask<ServiceMessage> {
		private final int priority;

		public ServiceTask(Callable<ServiceMessage> callable, int priority) {
			super(callable);
			this.priority = priority;
		}

		public int getPriority() {
			return priority;
		}
	}
}

/*
 * Sends every request to the one injected handler through the injected executor, and returns the
 * task's future without waiting for the answer.
 */
package com.syrotro.ecp.service.executor.engine;

import com.syrotro.ecp.service.executor.ServiceMessage;

import java.util.concurrent.Future;

/**
 * Hands each message to its handler through the executor.
 */
public class DefaultServiceDispatcher {

	private DefaultServiceExecutor executor;

	private DefaultServiceHandler handler;

	public void setExecutor(DefaultServiceExecutor executor) {
		this.executor = executor;
	}

	public void setHandler(DefaultServiceHandler handler) {
		this.handler = handler;
	}

	/**
	 * The executor must be set before this call; a null handler fails only when the task runs, and
	 * that failure shows up through the future.
	 */
	public Future<ServiceMessage> dispatch(ServiceMessage request) {
		return executor.execute(handler, request);
	}
}

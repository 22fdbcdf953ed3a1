package com.syrotro.ecp.service.async;

/**
 * Told when an asynchronous call has finished.
 */
public interface IAsyncCallback {

	/**
	 * @param result what the call returned (null when it failed)
	 * @param error what the call threw, or null when it succeeded
	 */
	void callback(Object result, Throwable error);
}

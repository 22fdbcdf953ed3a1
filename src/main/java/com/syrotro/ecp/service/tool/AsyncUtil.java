/*
 * Runs a public method found by reflection on ExecutorUtil's shared pool. The call is wrapped in a
 * FutureTask that also serves as the returned IAsyncResult. When the task finishes, its done hook
 * passes the outcome to an optional callback.
 */
package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.service.async.IAsyncCallback;
import com.syrotro.ecp.service.async.IAsyncResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Asynchronous method calls with a completion callback.
 */
public final class AsyncUtil implements IEcpToolLogic {

	private AsyncUtil() {
	}

	/**
	 * Calls target.methodName(args) on the shared pool. The public method is chosen by name and
	 * argument count. When it finishes, the callback (if any) gets its result or what it threw.
	 */
	public static <T> IAsyncResult<T> invokeByCallback(final Object target, String methodName,
			final IAsyncCallback callback, Object[] args) {
		// A null args array becomes an empty one, so a null argument list matches zero-parameter
		// methods.
		final Object[] params = args == null ? ClassUtil.EMPTY : args;
		// The method is looked up on the caller's thread. A wrong name or argument count therefore
		// throws here, before anything is queued.
		final Method method = findMethod(target.getClass(), methodName, params.length);
		AsyncResult<T> result = new AsyncResult<T>(new Callable<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public T call() throws Exception {
				try {
					return (T) method.invoke(target, params);
				}
				catch (InvocationTargetException e) {
					// This unwraps the reflection wrapper. get() and the callback then see the
					// method's own exception, and an Error stays an Error.
					Throwable cause = e.getTargetException();
					if (cause instanceof Exception) {
						throw (Exception) cause;
					}
					throw (Error) cause;
				}
			}
		}, callback);
		ExecutorUtil.EXECUTOR.execute(result);
		return result;
	}

	private static Method findMethod(Class<?> cls, String methodName, int count) {
		// Overloads are not told apart by parameter type. The first method with that name and
		// count in getMethods order wins.
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
				method.setAccessible(true);
				return method;
			}
		}
		throw new IllegalArgumentException("no method " + methodName + " with " + count + " arguments in " + cls.getName());
	}

	private static final class AsyncResult<T> extends FutureTask<T> implements IAsyncResult<T> {
		private final IAsyncCallback callback;

		AsyncResult(Callable<T> callable, IAsyncCallback callback) {
			super(callable);
			this.callback = callback;
		}

		@Override
		protected void done() {
			// A cancelled task, or a call made without a callback, reports nothing.
			if (callback == null || isCancelled()) {
				return;
			}
			try {
				// done runs only after completion, so get() returns without blocking.
				callback.callback(get(), null);
			}
			catch (ExecutionException e) {
				callback.callback(null, e.getCause());
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}

/*
 * Keeps a per-thread owner id in a ThreadLocal. doInOwnerClosure sets it for one closure call and
 * restores the previous value afterwards, even if the closure throws.
 */
package com.syrotro.ecp.framework.util;

public final class OwnerUtil {

	private final static ThreadLocal<String> threadLocal = new ThreadLocal<String>();
	
	public interface Closure {

		Object execute();

	}

	public static String getOwnerId() {
		return threadLocal.get();
	}

	public static String getOwnerId(String defaultValue) {
		String ownerId = threadLocal.get();
		return ownerId == null ? defaultValue : ownerId;
	}
	
	public static void setOwnerId(String newOwnerId) {
		threadLocal.set(newOwnerId);
	}
	
	public static void removeOwnerId() {
		threadLocal.remove();
	}
	
	public static Object doInOwnerClosure(String ownerId, Closure closure) {
		Object result = null;
		String oldOwnerId = threadLocal.get();
		try {
			threadLocal.set(ownerId);
			result = closure.execute();
		} finally {
			// Restoring with set rather than remove leaves a null entry when no owner was set
			// before.
			threadLocal.set(oldOwnerId);
		}
		
		return result;
	}
	
}

package com.syrotro.ecp.service.executor.engine;

import java.util.Comparator;

/**
 * Orders queued tasks by message priority, highest first; other tasks count as priority 0.
 */
public class TaskComparator implements Comparator<Runnable> {

	@Override
	public int compare(Runnable a, Runnable b) {
		return Integer.compare(priority(b), priority(a));
	}

	private static int priority(Runnable task) {
		return task instanceof DefaultServiceExecutor.ServiceTask
				? ((DefaultServiceExecutor.ServiceTask) task).getPriority() : 0;
	}
}

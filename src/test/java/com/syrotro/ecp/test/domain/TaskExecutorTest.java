/*
 * Drives the shared TaskServiceExecutor.INSTANCE with two inline handlers. The blocker holds a
 * worker on a latch, and the recorder appends each message's priority to a list. The pool is
 * paused while tasks are submitted, so the queued ones are ordered by the queue, not by when they
 * were submitted. Resuming then lets the single free worker drain them.
 */
package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertEquals;

import com.syrotro.ecp.core.framework.internal.task.TaskServiceExecutor;
import com.syrotro.ecp.core.framework.internal.task.TaskServiceHandler;
import com.syrotro.ecp.core.framework.internal.task.TaskServiceMessage;
import com.syrotro.ecp.service.executor.ServiceMessage;
import com.syrotro.ecp.service.executor.engine.PausableThreadPoolExecutor;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** TaskServiceExecutor runs the submitted tasks; queued ones run higher priority first. */
public class TaskExecutorTest {

	/**
	 * Only the priority is set, and it is the only field the handlers read.
	 */
	private static TaskServiceMessage message(int priority) {
		TaskServiceMessage m = new TaskServiceMessage();
		m.setPriority(priority);
		return m;
	}

	@Test
	public void queuedTasksRunHigherPriorityFirst() throws Exception {
		EcpTestApp.start();
		final CountDownLatch release = new CountDownLatch(1);
		final List<Integer> ran = new CopyOnWriteArrayList<Integer>();
		TaskServiceHandler blocker = new TaskServiceHandler() {
			@Override
			public ServiceMessage service(ServiceMessage request) throws Exception {
				// The wait is bounded, so a blocked worker is freed after ten seconds even if the
				// latch is never counted down.
				release.await(10, TimeUnit.SECONDS);
				return request;
			}
		};
		TaskServiceHandler recorder = new TaskServiceHandler() {
			@Override
			public ServiceMessage service(ServiceMessage request) throws Exception {
				ran.add(request.getPriority());
				return request;
			}
		};
		TaskServiceExecutor executor = TaskServiceExecutor.INSTANCE;
		PausableThreadPoolExecutor pool = (PausableThreadPoolExecutor) executor.getExecutor();
		// Pausing keeps anything from running until all thirteen tasks are submitted. Without it,
		// the recorders could start in submission order.
		pool.pause();
		// nine of the ten workers wait on the latch, so one worker drains the queue in order
		for (int i = 0; i < 9; i++) {
			executor.execute(blocker, message(0));
		}
		// The expected order [0, 9, 5, 1] shows this priority-0 recorder runs first, while the
		// three that follow wait in the queue.
		executor.execute(recorder, message(0));
		Future<ServiceMessage> low = executor.execute(recorder, message(1));
		executor.execute(recorder, message(9));
		executor.execute(recorder, message(5));
		pool.resume();
		// The priority-1 task is ranked lowest, so once its future completes, the 9 and 5
		// recorders have already run.
		assertEquals(1, low.get(10, TimeUnit.SECONDS).getPriority());
		// Frees the nine blocked workers of the shared pool for later tasks.
		release.countDown();
		// Submitted as 1, 9, 5 but run as 9, 5, 1, which is highest priority first.
		assertEquals(Arrays.asList(0, 9, 5, 1), ran);
	}
}

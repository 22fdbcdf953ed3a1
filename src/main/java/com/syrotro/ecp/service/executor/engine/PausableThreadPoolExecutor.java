/*
 * The paused flag is guarded by pauseLock. Each worker checks the flag in beforeExecute after
 * taking a task, so tasks already running finish while the next ones wait for resume.
 */
package com.syrotro.ecp.service.executor.engine;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread pool whose workers can be held before their next task (pause) and let go (resume).
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

	private final ReentrantLock pauseLock = new ReentrantLock();

	private final Condition unpaused = pauseLock.newCondition();

	private boolean paused;

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		pauseLock.lock();
		try {
			// A loop rather than an if, so a spurious wakeup, or a pause set again before the lock
			// is reacquired, sends the worker back to waiting.
			while (paused) {
				unpaused.await();
			}
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag that await cleared; the task then runs anyway on an
			// interrupted thread.
			t.interrupt();
		}
		finally {
			pauseLock.unlock();
		}
	}

	public void pause() {
		pauseLock.lock();
		try {
			paused = true;
		}
		finally {
			pauseLock.unlock();
		}
	}

	public void resume() {
		pauseLock.lock();
		try {
			paused = false;
			unpaused.signalAll();
		}
		finally {
			pauseLock.unlock();
		}
	}
}

/*
 * Holds the single shared executor for scheduled tasks, built on a pausable pool whose core and
 * maximum sizes both use the TEN constant, so the thread count stays fixed. Queued work is ordered
 * by TaskComparator instead of arrival order.
 */
package com.syrotro.ecp.core.framework.internal.task;

import com.syrotro.ecp.service.cons.NumberConst;
import com.syrotro.ecp.service.executor.engine.DefaultServiceExecutor;
import com.syrotro.ecp.service.executor.engine.PausableThreadPoolExecutor;
import com.syrotro.ecp.service.executor.engine.TaskComparator;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/** 
 * @ClassName	: TaskServiceExecutor 
 * @Description	: 任务调度执行程序
 */
public final class TaskServiceExecutor extends DefaultServiceExecutor{
	public static final TaskServiceExecutor INSTANCE = new TaskServiceExecutor();
	
	private TaskServiceExecutor(){
		// The private constructor installs the pool once, when INSTANCE is created. The idle
		// keep-alive is the product of the NINE, FOUR and HUNDRED constants, in seconds. The
		// HUNDRED value given to PriorityBlockingQueue is only its starting capacity: that queue
		// grows without bound, so tasks queue instead of being rejected.
		super.setExecutor(new PausableThreadPoolExecutor(
				NumberConst.TEN, //最小现场线程数
				NumberConst.TEN, //最大线程数
				NumberConst.NINE*NumberConst.FOUR*NumberConst.HUNDRED, //保持存活时间(秒)
				TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(
						NumberConst.HUNDRED, //优先级队列排序容量
						new TaskComparator())
				)
		);
	}
}

/*
 * Handler for scheduled-task submissions that narrows the accepted request to TaskServiceMessage.
 */
package com.syrotro.ecp.core.framework.internal.task;

import com.syrotro.ecp.service.executor.ServiceMessage;
import com.syrotro.ecp.service.executor.engine.DefaultServiceHandler;

/**
 * @ClassName	: TaskServiceHandler 
 * @Description	: 任务调度提交的服务处理器
 */
public class TaskServiceHandler extends DefaultServiceHandler{
	/**
	 * Adds no behaviour of its own: it passes the message unchanged to the inherited service and
	 * returns that result.
	 */
	public ServiceMessage service(TaskServiceMessage newRequest) throws Exception {
		return super.service(newRequest);
	}
}

package com.syrotro.ecp.core.framework.internal.task;

import com.syrotro.ecp.service.executor.engine.DefaultServiceDispatcher;

/**
 * @ClassName	: TaskServiceDispatcher 
 * @Description	: 任务调度派发服务
 */
public class TaskServiceDispatcher extends DefaultServiceDispatcher {
}

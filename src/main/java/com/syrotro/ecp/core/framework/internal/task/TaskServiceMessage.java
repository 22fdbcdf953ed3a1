/*
 * Message type for submissions to the task handler; it adds no fields to its parent.
 */
package com.syrotro.ecp.core.framework.internal.task;

import com.syrotro.ecp.service.executor.DefaultServiceMessage;

/**
 * @ClassName	: TaskServiceMessage 
 * @Description	: 任务调度提交的消息实体
 */
public class TaskServiceMessage extends DefaultServiceMessage {
	/**
	 * A fixed id keeps serialized messages readable across rebuilds of this class.
	 */
	private static final long serialVersionUID = -3234832653181144357L;
}

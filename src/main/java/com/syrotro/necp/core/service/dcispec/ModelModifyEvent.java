/*
 * Event whose source is a modified model and which records the kind of change: Add, Delete or
 * Update. The type is set only by the constructors, and this class gives no accessor for it.
 */
package com.syrotro.necp.core.service.dcispec;

import com.syrotro.ecp.core.framework.event.EventObject;

/**
 * <p>描述: 模型修改事件定义</p>
 *
 */
public class ModelModifyEvent<M> extends EventObject<M> {
    private static final long serialVersionUID = 1L;
  
    /**
     * 事件类型
     */
    private ModelEventType type;
    /**
     * <p>函数介绍:构造函数</p>
     * @param eventSource
     * @param eventId
     * @param type
     */
    public ModelModifyEvent(M eventSource, String eventId, ModelEventType type) {
        super(eventSource, eventId);
        this.type = type;
    }
    
    public ModelModifyEvent(M eventSource, ModelEventType type) {
        super(eventSource);
        this.type = type;
    }
}

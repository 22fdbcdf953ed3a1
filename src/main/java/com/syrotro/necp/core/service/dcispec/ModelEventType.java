package com.syrotro.necp.core.service.dcispec;

/**
 * <p>描述: 模型事件类型定义</p>
 *
 */
public enum ModelEventType {
    /**
     * 添加事件
     */
    Add,
    /**
     * 删除事件
     */
    Delete,
    /**
     * 更新事件
     */
    Update
}

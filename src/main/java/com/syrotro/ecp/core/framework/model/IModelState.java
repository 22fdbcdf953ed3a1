package com.syrotro.ecp.core.framework.model;

/**
 * 具备状态的数据模型,状态值于ObjectState定义
 */
public interface IModelState {
    /**
     * 获取模型状态
     * @return 模型状态
     */
    int getModelState();
    /**
     * 设置模型状态
     * @param newmodelState 模型状态
     */
    void setModelState(int newmodelState);
}

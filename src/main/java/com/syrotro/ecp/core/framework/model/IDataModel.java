package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.service.model.IValueObject;

/**
 * 模型对象
 */
public interface IDataModel extends IValueObject {
    /**
     * 获取对象状态
     * 
     * @return 对象状态
     */
    int getModelState();
    
    /**
     * 设置对象状态
     * 
     * @param newState
     *            对象状态
     */
    void setModelState(int newState);
}

package com.syrotro.necp.core.service.dcispec;

import com.syrotro.ecp.core.framework.model.IDataModel;

/**
 * <p>描述: 模型创建器接口定义</p>
 *
 */
@com.syrotro.necp.core.service.function.FunctionalInterface
public interface IModelCreator<M extends IDataModel> {

    /**
     * <p>函数介绍: 创建模型对象</p>
     * @return 返回新生成的模型对象
     */
    M newModel();
}

package com.syrotro.necp.core.service.dcispec;

import com.syrotro.ecp.core.framework.model.IDataModel;

import java.io.Serializable;

/**
 * <p>描述: 数据访问检查器</p>
 *
 */
public interface IDataAccessCheck<M extends IDataModel,ID extends Serializable> {
    /**
     * <p>函数介绍: 检查单个数据实体</p>
     * @param model
     * @param dataAccessType
     */
    void accessOne(M model, DataAccessType dataAccessType);
    
    /**
     * <p>函数介绍: 检查单个ID</p>
     * @param gid
     * @param dataAccessType
     */
    void accessOneId(ID gid, DataAccessType dataAccessType);
    
    /**
     * <p>函数介绍: 检查数据实体列表</p>
     * @param models
     * @param dataAccessType
     */
    void accessList(Iterable<M> models, DataAccessType dataAccessType);
    /**
     * <p>函数介绍: 检查ID列表</p>
     * @param gids
     * @param dataAccessType
     */
    void accessIdList(Iterable<ID> gids, DataAccessType dataAccessType);
}

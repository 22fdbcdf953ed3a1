package com.syrotro.necp.core.service.dcispec;

/**
 * <p>描述: 领域模型的数据增删改查服务定义</p> 
 */
public interface IRestService {
}

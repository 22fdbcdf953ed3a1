package com.syrotro.necp.core.service.dcispec;

/**
 * <p>描述: 查询类操作的Rest服务定义</p>
 */
public interface IQueryRestService {
}

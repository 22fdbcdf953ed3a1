package com.syrotro.ecp.framework.dao;

import java.util.List;

/**
 * 
 * 批量操作接口
 *
 * @param <T>
 */
public interface IBatchDao<T> {
    /**
     * 批量插入
     *
     * @param poList
     *            要插入的对象列表
     * @return 影响行数
     */
    public int batchInsert(List<T> poList);

    /**
     * 批量更新
     *
     * @param poList
     *            要更新的对象列表
     * @return 影响行数
     */
    public int batchUpdate(List<T> poList);

    /**
     * 批量删除
     *
     * @param poList
     *            要删除的对象列表
     * @return 影响行数
     */
    public int batchDelete(List<T> poList);

}

package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.RoleBehavior;
import com.syrotro.ecp.service.entity.CommonDynamicEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 动态模型模板行为
 */
@com.syrotro.ecp.core.framework.annotations.Role
public interface IDynamicCommonRole<DPO extends CommonDynamicEntity> extends IRole {

    /**
     * 根据统一模型根据实体名进行持久化一个实体对象
     * 
     * @param entity
     *            统一实体对象
     */
    @RoleBehavior
    public void add(DPO entity);

    /**
     * 根据统一模型根据实体名进行持久化属性实体列表
     * 
     * @param entities
     *            统一实体对象
     */
    @RoleBehavior
    public void addAll(List<DPO> entities);

    /**
     * 根据统一模型根据实体名更新一个实体对象
     * 
     * @param entity
     *            统一实体对象
     */
    @RoleBehavior
    public void update(DPO entity);

    /**
     * 根据统一模型根据实体名更新一个列表实体对象
     * 
     * @param entities
     *            统一实体列表
     */
    @RoleBehavior
    public void updateAll(List<DPO> entities);

    /**
     * 删除一个实体对象
     * 
     * @param entity
     *            PO对象
     */
    @RoleBehavior
    public void delete(DPO entity);

    /**
     * 根据统一模型根据实体名删除一个列表实体对象
     * 
     * @param entities
     *            列表实体对象
     */
    @RoleBehavior
    public void deleteAll(List<DPO> entities);

    /**
     * 通过实体对象的唯一id字段，删除一个实体对象
     * 
     * @param modelCode
     *            模型代码
     * @param entityName
     *            实体名称
     * @param id
     *            实体唯一id字段
     */
    @RoleBehavior
    public void deleteByKey(String modelCode, String entityName, Serializable id);

    /**
     * 通过实体对象的map中的键值对，删除一个实体对象，一般用于当key不是唯一id的情况
     * 
     * @param modelCode
     *            模型代码
     * @param entityName
     *            实体名称
     * @param entityKeyMap
     *            通过键值对调用删除
     */
    @RoleBehavior
    public void deleteByKeyMap(String modelCode, String entityName, Map<String, Object> entityKeyMap);

    /**
     * 通过实体对象的唯一id字段，查找一个实体对象
     * 
     * @param modelCode
     * @param entityName
     * @param id
     * @return
     */
    @RoleBehavior
    public DPO find(String modelCode, String entityName, Serializable id);

    /**
     * 通过实体对象的map中的键值对，查找一个实体对象，一般用于当key不是唯一id的情况
     * 
     * @param modelCode
     * @param entityName
     * @param keyMap
     * @return
     */
    @RoleBehavior
    public DPO findByKeyMap(String modelCode, String entityName, Map<String, Object> keyMap);

    /**
     * 查找全部对象
     * 
     * @param modelCode
     * @param entityName
     * @param pageIndex
     * @param pageSize
     * @return
     */
    @RoleBehavior
    public List<DPO> findAll(String modelCode, String entityName, int pageIndex, int pageSize);

    /**
     * 通过多条件字段实例对象查询实体列表
     * 
     * @param modelCode
     * @param entityName
     * @param example
     * @param pageIndex
     * @param pageSize
     * @return
     */
    @RoleBehavior
    public List<DPO> findByExample(String modelCode, String entityName, DPO example, int pageIndex, int pageSize);

    /**
     * 通过sql条件查询实体列表
     * 
     * @param modelCode
     * @param entityName
     * @param sql
     * @param pageIndex
     * @param pageSize
     * @return
     */
    @RoleBehavior
    public List<DPO> findByFilters(String modelCode, String entityName, String sql, int pageIndex, int pageSize);
}

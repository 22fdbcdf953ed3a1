package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.AbstractDynamicValueObject;
import com.syrotro.ecp.core.framework.model.ItemCondition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 动态模型模板上下文
 */
@Transactional
public interface IDynamicCommonContext<DVO extends AbstractDynamicValueObject> {

    /**
     * 根据统一模型根据实体名进行持久化一个实体对象
     * 
     * @param dataContext
     *            数据上下文
     * @param entity
     *            统一实体对象
     */
    @Context
    public void add(IEcpDataContext dataContext, DVO entity);

    /**
     * 根据统一模型根据实体名进行持久化属性实体列表
     * 
     * @param dataContext
     *            数据上下文
     * @param entities
     *            统一实体对象
     */
    @Context
    public void addAll(IEcpDataContext dataContext, List<DVO> entities);

    /**
     * 根据统一模型根据实体名更新一个实体对象
     * 
     * @param dataContext
     *            数据上下文
     * @param entity
     *            统一实体对象
     */
    @Context
    public void update(IEcpDataContext dataContext, DVO entity);

    /**
     * 根据统一模型根据实体名更新一个列表实体对象
     * 
     * @param dataContext
     *            数据上下文
     * @param entities
     *            统一实体列表
     */
    @Context
    public void updateAll(IEcpDataContext dataContext, List<DVO> entities);

    /**
     * 删除一个实体对象
     * 
     * @param dataContext
     *            数据上下文
     * @param entity
     *            PO对象
     */
    @Context
    public void delete(IEcpDataContext dataContext, DVO entity);

    /**
     * 根据统一模型根据实体名删除一个列表实体对象
     * 
     * @param dataContext
     *            数据上下文
     * @param entities
     *            列表实体对象
     */
    @Context
    public void deleteAll(IEcpDataContext dataContext, List<DVO> entities);

    /**
     * 通过实体对象的唯一id字段，删除一个实体对象
     * 
     * @param dataContext
     *            数据上下文
     * @param modelCode
     *            模型代码
     * @param entityName
     *            实体名称
     * @param id
     *            实体唯一id字段
     */
    @Context
    public void deleteByKey(IEcpDataContext dataContext, String modelCode, String entityName, Serializable id);

    /**
     * 通过实体对象的map中的键值对，删除一个实体对象，一般用于当key不是唯一id的情况
     * 
     * @param dataContext
     *            数据上下文
     * @param modelCode
     *            模型代码
     * @param entityName
     *            实体名称
     * @param keyMap
     *            通过键值对调用删除
     */
    @Context
    public void deleteByKeyMap(IEcpDataContext dataContext, String modelCode, String entityName, Map<String, Object> keyMap);

    /**
     * 通过实体对象的唯一id字段，查找一个实体对象
     * @param dataContext
     * @param modelCode
     * @param entityName
     * @param id
     * @return
     */
    @Context
    public DVO find(IEcpDataContext dataContext, String modelCode, String entityName, Serializable id);

    /**
     * Counterpart of find with the same model code, entity name and id. It returns the same DVO
     * type, so callers cannot tell from the result which of the two produced it.
     */
    @Context
    public DVO findNotIncludeSub(IEcpDataContext dataContext, String modelCode, String entityName, Serializable id);

    /**
     * 通过实体对象的map中的键值对，查找一个实体对象，一般用于当key不是唯一id的情况
     * @param dataContext
     * @param modelCode
     * @param entityName
     * @param keyMap
     * @return
     */
    @Context
    public DVO findByKeyMap(IEcpDataContext dataContext, String modelCode, String entityName, Map<String, Object> keyMap);

    /**
     * Counterpart of findByKeyMap. The key map has the same meaning here, matching on keys other
     * than the unique id.
     */
    @Context
    public DVO findByKeyMapNotIncludeSub(IEcpDataContext dataContext, String modelCode, String entityName, Map<String, Object> keyMap);

    /**
     * 查找全部对象
     * @param dataContext
     * @param modelCode
     * @param entityName
     * @param pageIndex
     * @param pageSize
     * @return
     */
    @Context
    public List<DVO> findAll(IEcpDataContext dataContext, String modelCode, String entityName, int pageIndex, int pageSize);

    /**
     * Counterpart of findAll with the same pageIndex and pageSize. Keep the paging handling of the
     * two methods aligned.
     */
    @Context
    public List<DVO> findAllNotIncludeSub(IEcpDataContext dataContext, String modelCode, String entityName, int pageIndex, int pageSize);

    /**
     * 通过多条件字段实例对象查询实体列表
     * @param dataContext
     * @param modelCode
     * @param entityName
     * @param example
     * @param pageIndex
     * @param pageSize
     * @return
     */
    @Context
    public List<DVO> findByExample(IEcpDataContext dataContext, String modelCode, String entityName, DVO example, int pageIndex, int pageSize);

    /**
     * Counterpart of findByExample. The example DVO supplies the query fields, as in the method
     * above.
     */
    @Context
    public List<DVO> findByExampleNotIncludeSub(IEcpDataContext dataContext, String modelCode, String entityName, DVO example, int pageIndex, int pageSize);

    /**
     * 通过hql条件查询实体列表
     * @param dataContext
     * @param modelCode
     * @param entityName
     * @param hql
     * @param pageIndex
     * @param pageSize
     * @return
     */
    @Context
    public List<DVO> findByFilters(IEcpDataContext dataContext, String modelCode, String entityName, String hql, int pageIndex, int pageSize);

    /**
     * Takes the same HQL string, entity name and paging arguments as findByFilters. A change to
     * how one of the pair reads the query or pages should be made in the other as well, so the two
     * return comparable lists.
     */
    @Context
    public List<DVO> findByFiltersNotIncludeSub(IEcpDataContext dataContext, String modelCode, String entityName, String hql, int pageIndex, int pageSize);

    /**
     * 通过实体查询条件列表查询实体列表
     * @param dataContext
     * @param modelCode
     * @param entityName
     * @param sqlItemConditions
     * @param pageIndex
     * @param pageSize
     * @return
     */
    @Context
    public List<DVO> findByEntityItemConditions(IEcpDataContext dataContext, String modelCode, String entityName, List<ItemCondition> sqlItemConditions,
            int pageIndex, int pageSize);

    @Context
    public List<DVO> findByEntityItemConditionsNotIncludeSub(IEcpDataContext dataContext, String modelCode, String entityName, List<ItemCondition> sqlItemConditions,
            int pageIndex, int pageSize);

    /**
     * 保存一个实体对象
     * @param dataContext
     * @param entity
     */
    @Context
    public void save(IEcpDataContext dataContext, DVO entity);

    /**
     * 保存一个实体对象列表
     * @param dataContext
     * @param entity
     */
    @Context
    public void saveAll(IEcpDataContext dataContext, List<DVO> entity);
}

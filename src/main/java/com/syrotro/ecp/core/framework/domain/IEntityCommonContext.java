package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 统一实体模型上下文 
 * <br>类描述：根据实体名进行持久化及更新实体
 */
@Transactional
public interface IEntityCommonContext<VO extends AbstractValueObject> {
	
	
	
	/**
	 * 根据统一模型根据实体名进行持久化一个实体对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param entity 统一实体对象
	 */
	@Context
	public void add(IEcpDataContext dataContext, String modelCode, String entityName, VO entity);
	
	/**
	 * 根据统一模型根据实体名进行持久化属性实体列表
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param entities 统一实体对象
	 */
	@Context
	public void addAll(IEcpDataContext dataContext, String modelCode, String entityName, List<VO> entities);
	
	/**
	 * 根据统一模型根据实体名更新一个实体对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param entity 统一实体对象
	 */
	@Context
	public void update(IEcpDataContext dataContext, String modelCode, String entityName, VO entity);
	
	/**
	 * 根据统一模型根据实体名更新一个列表实体对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param entities 统一实体列表
	 */
	@Context
	public void updateAll(IEcpDataContext dataContext, String modelCode, String entityName,List<VO> entities);
	
	/**
	 * 删除一个实体对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param entity 要删除的实体对象
	 */
	@Context
	public void delete(IEcpDataContext dataContext, String modelCode, String entityName, VO entity);
	
	/**
	 * 根据统一模型根据实体名删除一个列表实体对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param entities 列表实体对象
	 */
	@Context
	public void deleteAll(IEcpDataContext dataContext, String modelCode, String entityName, List<VO> entities);
	
	/**
	 * 通过实体对象的唯一id字段，删除一个实体对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param id 实体唯一id字段
	 */
	@Context
	public void deleteByKey(IEcpDataContext dataContext, String modelCode, String entityName, Serializable id);
	
	/**
	 * 通过实体对象的map中的键值对，删除一个实体对象，一般用于当key不是唯一id的情况
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param keyMap 通过键值对调用删除
	 */
	@Context
	public void deleteByKeyMap(IEcpDataContext dataContext, String modelCode, String entityName,Map<String, Object> keyMap);
	
	/**
	 * 以唯一id调用查询
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param id 根据唯一id调用查询
	 * @return 实体对象
	 */
	@Context
	public VO find(IEcpDataContext dataContext, String modelCode, String entityName, Serializable id);
	
	/**
	 * 以唯一map键值对调用查询
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param keyMap 以键值对调用查询
	 * @return 实体对象
	 */
	@Context
	public VO  findByKeyMap(IEcpDataContext dataContext, String modelCode, String entityName,Map<String, Object> keyMap);
	
	/**
	 * 分页查询全部实体对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param pageIndex 开始页
	 * @param pageSize 页大小
	 * @return 返回实体列表
	 */
	@Context
	public List<VO> findAll(IEcpDataContext dataContext, String modelCode, String entityName, int pageIndex, int pageSize);
	
	/**
	 * 以hql调用查询
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param hql 以hql调用查询
	 * @return 返回实体列表
	 */
	@Context
	public List<VO> findListByHQL(IEcpDataContext dataContext, String modelCode, String entityName, String hql);
	
	/**
	 * 保存一个实体对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param entity 要保存的实体对象
	 */
	@Context
	public void save(IEcpDataContext dataContext, String modelCode, String entityName, VO entity);
	
	/**
	 * 保存一个实体对象列表
	 * @param dataContext 数据上下文
	 * @param modelCode 模型代码
	 * @param entityName 实体名称
	 * @param entity 要保存的实体对象列表
	 */
	@Context
	public void saveAll(IEcpDataContext dataContext, String modelCode, String entityName, List<VO> entity);

}

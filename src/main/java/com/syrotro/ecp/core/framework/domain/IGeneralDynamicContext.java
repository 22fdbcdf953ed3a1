package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IDynamicModel;
import com.syrotro.ecp.core.framework.model.IEntityValueObject;

import java.io.Serializable;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface IGeneralDynamicContext<VO extends IDynamicModel & IEntityValueObject> extends IDoMainContext{
	
	/**
	 * 
	 * @param context
	 * @param vo 需要持久化的VO
	 */
	@Context
	public void add(IEcpDataContext context, VO vo);
	
	/**
	 * 
	 * @param context
	 * @param voList 需要持久化的VO
	 */
	@Context
	public void addList(IEcpDataContext context, List<VO> voList);
	
	
	/**
	 * 如果存在更新,如果不存在添加
	 * @param context
	 * @param vo 需要持久化的VO
	 */
	@Context
	public void save(IEcpDataContext context, VO vo);
	
	/**
	 * 列表保存
	 * @param context
	 * @param voList
	 */
	@Context
	public void saveList(IEcpDataContext context, List<VO> voList);
	
	/**
	 * 
	 * @param context
	 * @param vo 需要持久化的VO 
	 */
	@Context
	public void update(IEcpDataContext context, VO vo);
	
	/**
	 * 
	 * @param context
	 * @param voList 需要持久化的VO
	 */
	@Context
	public void updateList(IEcpDataContext context, List<VO> voList);
	
	/**
	 * 
	 * @param context
	 * @param vo
	 */
	@Context
	public void delete(IEcpDataContext context, VO vo);
	
	/**
	 * 
	 * @param context
	 * @param voList
	 */
	@Context
	public void deleteList(IEcpDataContext context, List<VO> voList);
	
	/**
	 * 
	 * @param context
	 * @param entityName
	 * @param key
	 */
	@Context
	public void deleteByKey(IEcpDataContext context, String domainName, String entityName, Serializable key);
	
	/**
	 * 找到相应实体信息，如果不存在，新建一个Entity
	 * @param domainName
	 * @param entityName
	 * @param key 可以是主键值，也可以是查找属性字段
	 * @return
	 */
	public VO findOrNew(IEcpDataContext context,String domainName, String entityName, Serializable key);
	
	/**
	 * 找到相对应的实体VO信息，如果不存在，新建一个VO
	 * @param context
	 * @param domainName
	 * @param entityName
	 * @param key 可以是主键值，也可以是查找属性字段
	 * @param option 关联查询流程等
	 * @return
	 */
	public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context,String domainName, String entityName, Serializable key,  FindOption option);


}

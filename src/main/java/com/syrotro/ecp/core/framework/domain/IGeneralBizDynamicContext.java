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

/**
 * BO动态上下文 
 * <br>类描述：提供动态实体的上下文
 */
@Transactional
public interface IGeneralBizDynamicContext<VO extends IDynamicModel & IEntityValueObject> extends IDoMainContext {

	/**
	 * 增加一个PO
	 * @param po
	 */
	@Context
	void add(IEcpDataContext dataContext, VO po);
	
	
	/**
	 * 增加一个po列表
	 * @param po
	 */
	@Context
	void addList(IEcpDataContext dataContext, List<VO> po);
	
	/**
	 * 更新一个PO
	 * @param po
	 */
	@Context
	void update(IEcpDataContext dataContext, VO po);
	
	/**
	 * 更新一个列表对象
	 * @param dataContext
	 * @param bos
	 */
	@Context
	void updateList(IEcpDataContext dataContext, List<VO> bos);
	
	/**
	 * 删除一个对象
	 * @param po
	 */
	@Context
	void delete(IEcpDataContext dataContext, VO po);
	
	/**
	 * 删除一个列表对象
	 * @param dataContext 
	 * @param entities
	 */
	@Context
	void deleteList(IEcpDataContext dataContext, List<VO> entities);
	
	/**
	 * 删除通过id
	 * @param dataContext
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param id 实体唯一id 
	 */
	@Context
	void deleteByKey(IEcpDataContext dataContext, String modelCode,String entityName,Serializable id);
	
	/**
	 * 保存一个PO
	 * @param po
	 */
	@Context
	void save(IEcpDataContext dataContext, VO po);
	
	/**
	 * 保存一个po列表对象
	 * @param po
	 */
	@Context
	void saveList(IEcpDataContext dataContext, List<VO> po);

	/**
	 * 查找或新建一个动态模型对象
	 * 　如果unique主键id在数据库中不存在则新建对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param unique 实体唯一id
	 * @return 返回动态模型持久对象
	 */
	VO findOrNew(IEcpDataContext dataContext, String modelCode,String entityName,Serializable unique);
	
	/**
	 * 查找或新建一个动态模型对象
	 * 　如果unique主键id在数据库中不存在则新建对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param unique 实体唯一id
	 * @param option 查询选项
	 * @return 返回动态模型持久对象
	 */
	ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext dataContext, String modelCode,String entityName,Serializable unique,FindOption option);
	
}

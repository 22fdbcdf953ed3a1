package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.service.model.IBusinessObject;

import java.io.Serializable;
import java.util.List;

/**
 * 领域上下文 
 * <br>类描述：用于调用聚合根上下文接口的方法，定义上下文方法名采用CURD+查找方法+是否查找列表
 */
public interface IGenDomainContext<BO extends IBusinessObject,R extends IGenDomainRole<BO>> extends IDoMainContext  {

	/**
	 * 增加一个聚合根
	 * @param po
	 */
	void add(IEcpDataContext dataContext, BO po);
	
	/**
	 * 增加一个聚合根列表
	 * @param pos
	 */
	void addList(IEcpDataContext dataContext, List<BO> pos);
	
	/**
	 * 更新一个聚合根
	 * @param po
	 * @return 返回成功或者有错
	 */
	int update(IEcpDataContext dataContext, BO po);
	
	/**
	 * 更新聚合根列表
	 * @param pos
	 * @return
	 */
	int updateList(IEcpDataContext dataContext, List<BO> pos);
	
	/**
	 * 删除一个聚合根
	 * @param po
	 * @return
	 */
	int delete(IEcpDataContext dataContext, BO po);
	
	/**
	 * 删除一个聚合根通过唯一id
	 * @param id
	 * @return
	 */
	int deleteByKey(IEcpDataContext dataContext, Serializable id);
	
	/**
	 * 删除一个聚合根列表
	 * @param pos
	 * @return
	 */
	int deleteList(IEcpDataContext dataContext, List<BO> pos);
	
	/**
	 * 保存一个聚合根
	 * @param po
	 */
	void save(IEcpDataContext dataContext, BO po);
	
	/**
	 * 保存一个聚合根列表
	 * @param pos
	 */
	void saveList(IEcpDataContext dataContext, List<BO> pos);
	
	/**
	 * 查找一个PO对象或新建一个PO对象，如果unique主键id在数据库中不存在则新建对象
	 * @param unique实体id
	 * @return
	 */
	BO findOrNew(IEcpDataContext dataContext, Serializable unique);
	
	/**
	 * 查找一个PO对象或新建一个PO对象，如果unique主键id在数据库中不存在则新建对象
	 * @param unique实体id
	 * @param option
	 * @return
	 */
	ComplexValueObject<BO> findOrNewWithOption(IEcpDataContext dataContext, Serializable unique,FindOption option) ;
}

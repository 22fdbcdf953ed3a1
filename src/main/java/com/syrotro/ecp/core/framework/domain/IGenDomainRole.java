package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.service.model.IBusinessObject;

import java.io.Serializable;
import java.util.List;

/**
 * 领域基础行为 
 * <br>类描述：用于定义聚合根基本行为方法，定义行为方法名采用CURD+查找方法+是否查找列表
 */
public interface IGenDomainRole<BO extends IBusinessObject> extends IRole {
	
	/**
	 * 获取ao对应的pobo类型
	 * @return
	 */
	Class<BO> getBOClass();

	/**
	 * 增加一个PO
	 * @param po
	 */
	void add(IEcpDataContext dataContext, BO po);
	
	/**
	 * 增加一个列表的po
	 * @param bos
	 */
	void addList(IEcpDataContext dataContext, List<BO> bos);
	
	/**
	 * 更新一个PO
	 * @param po
	 * @return 返回成功或者有错
	 */
	int update(IEcpDataContext dataContext, BO po);
	
	/**
	 * 更新一个列表实体对象
	 * @param dataContext
	 * @param bos 更新的业务对象列表
	 * @return
	 */
	int updateList(IEcpDataContext dataContext, List<BO> bos);
	
	/**
	 * 删除一个po对象
	 * @param po
	 * @return
	 */
	int delete(IEcpDataContext dataContext, BO po);
	
	/**
	 * 删除一个BO实体通过id
	 * @param dataContext
	 * @param id
	 * @return
	 */
	int deleteByKey(IEcpDataContext dataContext, Serializable id);
	
	/**
	 * 删除bo列表实体对象
	 * @param dataContext
	 * @param bos BO列表对象
	 * @return
	 */
	int deleteList(IEcpDataContext dataContext, List<BO> bos);
	
	/**
	 * 保存一个bo
	 * @param po
	 */
	void save(IEcpDataContext dataContext, BO po);
	
	/**
	 * 保存一个实体对象列表
	 * @param dataContext
	 * @param pos 要保存的BO列表
	 */
	void saveList(IEcpDataContext dataContext, List<BO> pos);
	
	/**
	 * 查找一个PO对象或新建一个PO对象，如果id在数据库中不存在则新建对象
	 * @param id实体id
	 * @return
	 */
	BO findOrNew(IEcpDataContext dataContext, Serializable id) ;
	
	/**
	 * 查找一个PO对象或新建一个PO对象，如果id在数据库中不存在则新建对象
	 * @param id实体id
	 * @param option
	 * @return
	 */
	ComplexValueObject<BO> findOrNewWithOption(IEcpDataContext dataContext, Serializable id,FindOption option);
}

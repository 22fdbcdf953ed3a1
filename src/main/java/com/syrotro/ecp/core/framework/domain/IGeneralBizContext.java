package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.service.model.IValueObject;

import java.io.Serializable;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * BOContext数据操作接口 
 * <br>类描述：用于调用intf接口上下文
 */
@Transactional
public interface IGeneralBizContext<VO extends IValueObject> extends IDoMainContext {

	/**
	 * 增加一个PO
	 * @param po
	 */
	void add(IEcpDataContext dataContext, VO po);
	
	
	/**
	 * 增加一个PO列表
	 * @param po
	 */
	void addList(IEcpDataContext dataContext, List<VO> po);
	
	/**
	 * 更新一个PO
	 * @param po
	 * @return 返回成功或者有错
	 */
	int update(IEcpDataContext dataContext, VO po);
	
	/**
	 * 更新一个列表的PO
	 * @param entities
	 * @return
	 */
	int updateList(IEcpDataContext dataContext, List<VO> entities);
	
	/**
	 * 删除一个VO
	 * @param po
	 * @return
	 */
	int delete(IEcpDataContext dataContext, VO po);
	
	/**
	 * 删除一个通过key
	 * @param dataContext
	 * @param id
	 * @return
	 */
	int deleteByKey(IEcpDataContext dataContext, Serializable id);
	
	/**
	 * 删除一个列表的VO
	 * @param entities
	 * @return
	 */
	int deleteList(IEcpDataContext dataContext, List<VO> entities);
	
	/**
	 * 保存一个PO
	 * @param po
	 */
	void save(IEcpDataContext dataContext, VO po);
	
	/**
	 * 保存一个po列表对象
	 * @param po
	 */
	void saveList(IEcpDataContext dataContext, List<VO> po);

	/**
	 * 查找或新建一个BO
	 * @param unique
	 * @return
	 */
	VO findOrNew(IEcpDataContext dataContext, Serializable unique) ;
	
	/**
	 * 查找或新建一个BO
	 * @param unique
	 * @param option
	 * @return
	 */
	ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext dataContext, Serializable unique,FindOption option) ;
	
}

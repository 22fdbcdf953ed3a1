package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DisplayModel;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IDynamicModel;
import com.syrotro.ecp.core.framework.model.ItemCondition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * BO动态实体查询上下文 
 * <br>类描述：用于调用Intf接口的Context
 */
@Transactional
public interface IGeneralBizDynamicQueryContext<VO extends IDynamicModel> extends IDoMainContext {

	/**
	 * 查找一个PO对象
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param id实体id
	 * @return
	 */
	@Context
	VO find(IEcpDataContext dataContext, String modelCode,String entityName,Serializable id);

	/**
	 * 查询实体列表
	 * @param dataContext 数据上下文
	 * @param entityName
	 * @param example 实体对象
	 * @param pageIndex 开始页
	 * @param pageSize 页大小
	 * @return
	 */
	 @Context
	 List<VO> findByExample(IEcpDataContext dataContext, String modelCode,String entityName,
			VO example, int pageIndex, int pageSize);
	
	
	/**
	 * 根据自定义字段查找PO 一般用于key不是唯一id的查询
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param example 自定义查询模板
	 * @return po返回查询到的对象
	 */
	VO findByKey(IEcpDataContext dataContext, String modelCode,String entityName,VO example);
	
	/**
	 * 查找一个PO对象并设置选项
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param id实体id
	 * @param option findOption选项
	 * @return po返回查询到的对象
	 */
	ComplexValueObject<VO> findWithOption(IEcpDataContext dataContext, String modelCode,String entityName,Serializable id,FindOption option);
	
	/**
	 * 查询实体列表并设置选项
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param example 实体对象
	 * @param pageIndex 开始页
	 * @param pageSize 页大小
	 * @param option findOption选项
	 * @return ComplexValueObject查询到的实体对象，包含信息
	 */
	ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext dataContext, String modelCode,String entityName,
			VO example, int pageIndex, int pageSize,FindOption option);
	
	/**
	 * 根据自定义字段查找PO 一般用于key不是唯一id的查询并设置选项
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param example 自定义查询模板
	 * @param option findOption选项
	 * @return ComplexValueObject查询到的实体对象，包含信息
	 */
	ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext dataContext, String modelCode,String entityName,VO example,FindOption option);
	
	/**
	 * 依据实体查询条件分页查询数据
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param sqlItemConditions条件列表
	 * @return 查询到的po实体对象列表
	 */
	List<VO> findListByPageWithCondition(IEcpDataContext dataContext, String modelCode,String entityName,List<ItemCondition> sqlItemConditions,int pageIndex,int pageSize) ;
	
	/**
	 * 依据实体查询条件进行查询并设置View选项
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param sqlItemConditions条件列表
	 * @param pageIndex开始页
	 * @param pageSize页大小
	 * @param option option选项
	 * @return ComplexValueObject查询到的实体对象，包含信息
	 */
	ComplexValueObject<List<VO>> findListByPageWithConditionOption(IEcpDataContext dataContext, String modelCode,String entityName,List<ItemCondition> sqlItemConditions,int pageIndex,int pageSize,FindOption option);
	

	/**
	 * 根据查询状态
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param ids 实体的id列表
	 * @return
	 */
	List<DisplayModel> findDisplayModel(IEcpDataContext dataContext, String modelCode, String entityName, List<Serializable> ids);
	
	/**
	 * 查询数据量
	 * @param dataContext 数据上下文
	 * @param modelCode 模型code
	 * @param entityName 实体名
	 * @param sqlFilterModels条件列表
	 * @return 查询到的po实体对象数量
	 */
	int findNumberByFilter(IEcpDataContext dataContext, String modelCode, String entityName, Map<String, Object> sqlFilterModels);

}

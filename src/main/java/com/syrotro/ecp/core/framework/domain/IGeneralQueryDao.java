package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.service.dataaccess.IEntityDAO;
import com.syrotro.ecp.service.entity.AbstractEntity;

import java.util.List;
import java.util.Map;

/**
 * 通用的查询对象。
 * 
 * 
 */
public interface IGeneralQueryDao<PO extends AbstractEntity> extends IEntityDAO<PO> {
	/**
	 * @return 返回PO持久化对象的Class对
	 */
	public Class<PO> getPOClass();
	
	/**
	 * The QueryOption overload below differs only in its first parameter type, so a bare null
	 * first argument will not compile without a cast.
	 */
	List<PO> findListByPageWithCondition(String condition, int pageNo, int pagesize);
    
	/**
	 * Same paging arguments as the text form, with the condition built as a QueryOption.
	 */
	List<PO> findListByPageWithCondition(QueryOption queryOption, int pageNo, int pagesize);
    
    /**
     * Text-condition form with a FindOption. A bare null condition is ambiguous with the
     * QueryOption form below.
     */
    List<PO> findListByPageWithConditionOption(String condition, int pageNo, int pagesize,
            FindOption findOption);
    
    List<PO> findListByPageWithConditionOption(QueryOption queryOption, int pageNo, int pagesize,
            FindOption findOption);

    /**
     * <li>说明：查询相应的属性名值的集合列表
     * @param propertyName 属性名称
     * @param condition 过滤条件
     * @param resultType 返回集合列表类型
     * @param pageNo 当前页数
     * @param pagesize 页大小
     * @param option 查询参数
     * @return
     * List<T>
     */
    <T> List<T> findPropertyByKey(String entityName,String propertyName,Map<String,Object> condition,Class<T> resultType,int pageNo,int pagesize,FindOption option);
    
    /**
     * 仅通过条件返回所有的数据列表
     * @param context 上下文
     * @param filter 查询条件
     * @param pageNo 页标
     * @param pageSize 页大小
     * @return
     * List<PO>
     */
    List<PO> findListByFilter(IEcpDataContext context, Map<String, Object> filter, int pageNo,
            int pageSize);

    /**
     * Takes only a condition string and paging arguments. Unlike findListByFilter and
     * countByCondition, it receives no IEcpDataContext.
     */
    List<PO> findAllWithPremission(String condition, int pageNo, int pagesize);
    
    /**
     * <li>说明：满足条件的总数量
     * @param context
     * @param conditions
     * @return
     * int
     */
    int countByCondition(IEcpDataContext context,Map<String,Object> conditions);

}

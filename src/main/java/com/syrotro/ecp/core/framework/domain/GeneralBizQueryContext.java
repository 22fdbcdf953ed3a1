/*
 * Exposes the general business query operations by forwarding every call, with the same arguments,
 * to the query role held in generalBizQueryRole. The role must be set through
 * setGeneralBizQueryRole before any query runs, because each method reads it through
 * getGeneralBizQueryRole and calls it directly. No method adds logic of its own, so paging values,
 * FindOption, returned nulls and thrown exceptions are exactly what the role produces.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DisplayModel;
import com.syrotro.ecp.core.framework.model.FilterModel;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.model.PageComplexValueObject;
import com.syrotro.ecp.service.model.IValueObject;

import java.io.Serializable;
import java.util.List;

/**
 * 通用业务查询上下文对象<br>
 * 通过查询接口为外部公共提供业务对象查询服务，将调用委托给查询角色类.<br>
 * 提供对象按ID查询、示例查询、按业务键查询、分页查询等功能<br>
 * 提供业务对象翻页查询功能<br>
 * @param <VO> 通用业务处理上下文对象对应的值对象<br>
 * @param <R> 通用业务处理上下文对象对应的公共角色接口
 *
 */
public class GeneralBizQueryContext<VO extends AbstractValueObject, R extends IGeneralBizQueryRole<VO>> implements
		IGeneralBizQueryContext<VO> {
	
	/**
	 * Role that performs every query; while it is unset, any query method fails with a
	 * NullPointerException.
	 */
	private R generalBizQueryRole;
	
	/**
	 * Must be called before any query method; replacing the role later redirects all subsequent
	 * queries to the new one.
	 */
	public void setGeneralBizQueryRole(R role) {
		this.generalBizQueryRole = role;
	}
	
	public R getGeneralBizQueryRole() {
		return this.generalBizQueryRole;
	}

	/**
	 * 按ID查询实体对象
	 * @param ectDataContext 数据上下文对象
	 * @param id 实体ID
	 */
	public VO find(IEcpDataContext ectDataContext, Serializable id) {
		// The data context is passed on untouched, so whether it affects the lookup is decided
		// entirely by the role.
		return getGeneralBizQueryRole().find(ectDataContext, id);
	}
	
	/**
	 * 根据实体对象样例查询
	 * @param ectDataContext 数据上下文对象
	 * @param example 样例实体对象
	 * @param page 起始页
	 * @param pageSize 每页行数
	 * @return  List<Entity>
	 */
	public List<VO> findByExample(IEcpDataContext ectDataContext, final VO example,
			int page, int pageSize) {
		// Page and pageSize reach the role unchanged; their base and any range handling belong to
		// the role and the layers beneath it.
		return getGeneralBizQueryRole().findByExample(ectDataContext, example, page, pageSize);
	}
	
	/**
	 * 按关键字查询实体对象
	 * @param ectDataContext 数据上下文对象
	 * @param key 实体对象实例
	 */
	public VO findByKey(IEcpDataContext ectDataContext, VO key) {
		// The value object serves only as the carrier of key values; the role decides which of its
		// fields identify the record.
		return getGeneralBizQueryRole().findByKey(ectDataContext, key);
	}
	
	/**
	 * 按ID查询实体对象
	 * @param ectDataContext 数据上下文对象
	 * @param id 实体ID
	 */
	public ComplexValueObject<VO> findWithOption(IEcpDataContext ectDataContext, Serializable id,
			FindOption fo) {
		// Returns the role's wrapper object rather than a bare value object, so callers read the
		// result through getValueObject-style access on ComplexValueObject.
		return getGeneralBizQueryRole().findWithOption(ectDataContext, id, fo);
	}
	
	/**
	 * 根据实体对象样例查询
	 * @param ectDataContext 数据上下文对象
	 * @param example 样例实体对象
	 * @param page 起始页
	 * @param pageSize 每页行数
	 * @param fo 查询可选项
	 * @return  ComplexValueObject<List<Entity>>
	 */
	public ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext ectDataContext,
			VO example, int page, int pageSize, FindOption fo) {
		return getGeneralBizQueryRole().
				findByExampleWithOption(ectDataContext, example, page, pageSize, fo);
	}
	
	/**
	 * 按关键字查询实体对象
	 * @param ectDataContext 数据上下文对象
	 * @param key 实体对象实例
	 * @param fo 查询可选项
	 */
	public ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext ectDataContext, VO key,
			FindOption fo) {
		// Same key lookup as findByKey, but the result comes back wrapped together with the
		// FindOption passed through.
		return getGeneralBizQueryRole().findByKeyWithOption(ectDataContext, key, fo);
	}

    /**
     * 按条件列表分页查询。
     *
     * @param ectDataContext 数据上下文对象
     * @param conditionItemList 查询条件列表
     * @param pageIndex 页码
     * @param pageSize 每页行数
     * @return 值对象列表
     */
    public List<VO> findListByPageWithCondition(IEcpDataContext ectDataContext, List<ItemCondition> conditionItemList, int pageIndex, int pageSize) {
        // The raw ItemCondition list is handed over as is; turning it into a query is the role's
        // job.
        return getGeneralBizQueryRole().findListByPageWithCondition(ectDataContext, conditionItemList, pageIndex, pageSize);
    }

    public ComplexValueObject<List<VO>> findListByPageWithConditionOption(IEcpDataContext ectDataContext, List<ItemCondition> conditionItemList, int pageIndex, int pageSize, FindOption option){
        // Paged condition query whose result list is wrapped in a ComplexValueObject by the role.
        return getGeneralBizQueryRole().findListByPageWithConditionOption(ectDataContext, conditionItemList, pageIndex, pageSize, option);
    }

    public List<DisplayModel> findDisplayModel(IEcpDataContext ectDataContext, List<Serializable> idList){
        // With GeneralBizQueryRole as the role, a null or empty id list yields null rather than an
        // empty list.
        return getGeneralBizQueryRole().findDisplayModel(ectDataContext, idList);
    }

    public <V extends IValueObject> List<V> findPropertyByKey(IEcpDataContext ectDataContext,
                                            VO keyVO, String propertyName, int pageIndex, int pageSize, FindOption option) {
       // V is fixed by the caller's assignment target, so the role's list is only as well typed as
       // that target.
       return getGeneralBizQueryRole().findPropertyByKey(ectDataContext, keyVO, propertyName, pageIndex, pageSize, option);
    }

    public List<VO> findByPropertyKeys(IEcpDataContext ectDataContext, String propertyName, List<? extends Serializable> keys) {
        // Looks up records whose named property matches any of the given keys.
        return getGeneralBizQueryRole().findByPropertyKeys(ectDataContext, propertyName, keys);
    }

    public List<VO> findListByFilter(IEcpDataContext ectDataContext, FilterModel filter, int pageIndex, int pageSize) {
        // Returns only the requested page; use findListByFilterWithOption when the total row count
        // is also needed.
        return getGeneralBizQueryRole().findListByFilter(ectDataContext, filter, pageIndex, pageSize);
    }

    public PageComplexValueObject<List<VO>> findListByFilterWithOption(IEcpDataContext ectDataContext, FilterModel filter,
                                                                       int pageIndex, int pageSize, FindOption option) {
        // Result carries both the page of data and page information built by the role.
        return getGeneralBizQueryRole().findListByFilterWithOption(ectDataContext, filter, pageIndex, pageSize, option);
    }
}

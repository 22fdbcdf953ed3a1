/*
 * Read-only counterpart to the domain context: each find method forwards its arguments unchanged
 * to the injected query role and returns whatever the role builds. Unlike GenDomainContext, this
 * class carries no @Transactional annotation. The WithOption variants pass a FindOption along.
 * They get back ComplexValueObject or PageComplexValueObject wrappers rather than bare results.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.AbstractBusinessObject;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FilterModel;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.model.PageComplexValueObject;
import com.syrotro.ecp.service.model.IBusinessObject;

import java.io.Serializable;
import java.util.List;

public class GenDomainQueryContext<BO extends AbstractBusinessObject, R extends IGenDomainQueryRole<BO>>
    implements IGenDomainQueryContext<BO, R> {
    
    /**
     * Has to be set through the setter before any find call, since every method calls through the
     * getter and a null role throws NullPointerException.
     */
    private R genDomainQueryRole;
    
    public void setGenDomainQueryRole(R newGenDomainQueryRole) {
        this.genDomainQueryRole = newGenDomainQueryRole;
    }
    
    public R getGenDomainQueryRole() {
        return genDomainQueryRole;
    }

	@Override
	public BO find(IEcpDataContext context, Serializable key) {
		return getGenDomainQueryRole().find(context, key);
	}

	/**
	 * pageIndex and pageSize are not checked or adjusted here; their range and meaning are
	 * whatever the role applies.
	 */
	@Override
	public List<BO> findByExample(IEcpDataContext context, BO example,
			int pageIndex, int pageSize) {
		return getGenDomainQueryRole().findByExample(context, example, pageIndex, pageSize);
	}

	@Override
	public BO findByKey(IEcpDataContext context, BO keyBO) {
		return getGenDomainQueryRole().findByKey(context, keyBO);
	}

	@Override
	public ComplexValueObject<BO> findWithOption(IEcpDataContext context, Serializable key, FindOption option) {
		return getGenDomainQueryRole().findWithOption(context, key, option);
	}

	@Override
	public ComplexValueObject<List<BO>> findByExampleWithOption(IEcpDataContext context, BO example, 
			int pageIndex, int pageSize, FindOption option) {
		return getGenDomainQueryRole().findByExampleWithOption(context, example, pageIndex, pageSize, option);
	}

	@Override
	public ComplexValueObject<BO> findByKeyWithOption(IEcpDataContext context,
			BO keyBO, FindOption option) {
		return getGenDomainQueryRole().findByKeyWithOption(context, keyBO, option);
	}

	/**
	 * Conditions arrive here as ItemCondition objects, while GenDomainQueryDao takes filter text
	 * or maps. Any conversion between the two happens in the role, not in this class.
	 */
	@Override
	public List<BO> findListByPageWithCondition(IEcpDataContext context,
			List<ItemCondition> conditions, int pageIndex, int pageSize) {
		return getGenDomainQueryRole().findListByPageWithCondition(context, conditions, pageIndex, pageSize);
	}

	@Override
	public ComplexValueObject<List<BO>> findListByPageWithConditionOption(
			IEcpDataContext context, List<ItemCondition> conditions,
			int pageIndex, int pageSize, FindOption option) {
		return getGenDomainQueryRole().findListByPageWithConditionOption(context, conditions, pageIndex, pageSize, option);
	}

	/**
	 * B is inferred at the call site and handed on to the role's generic method, so this class
	 * places no bound on it beyond IBusinessObject.
	 */
	@Override
	public <B extends IBusinessObject> List<B> findPropertyByKey(
			IEcpDataContext context, BO keyBO, String propertyName,
			int pageIndex, int pageSize, FindOption option) {
		return getGenDomainQueryRole().findPropertyByKey(context, keyBO, propertyName, pageIndex, pageSize, option);
	}

	@Override
	public List<BO> findByPropertyKeys(IEcpDataContext context,
			String propertyName, List<? extends Serializable> keys) {
		return getGenDomainQueryRole().findByPropertyKeys(context, propertyName, keys);
	}
	@Override
	public List<BO> findListByFilter(IEcpDataContext context,
			FilterModel filter, int pageIndex, int pageSize) {
		return getGenDomainQueryRole().findListByFilter(context, filter, pageIndex, pageSize);
	}
	/**
	 * Only this filter variant returns a PageComplexValueObject; the other option variants return
	 * ComplexValueObject.
	 */
	@Override
	public PageComplexValueObject<List<BO>> findListByFilterWithOption(
			IEcpDataContext context, FilterModel filter, int pageIndex,
			int pageSize, FindOption option) {
		return getGenDomainQueryRole().findListByFilterWithOption(context, filter, pageIndex, pageSize, option);
	}
}

/*
 * Passes every add, update, delete, save and find-or-new call unchanged to the injected role and
 * returns the role's result, so all the behaviour lives in the role. The class-level
 * @Transactional makes Spring run each public method in a transaction when it is called through a
 * Spring proxy, so the role's work for one call shares that transaction.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.AbstractBusinessObject;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;

import java.io.Serializable;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class GenDomainContext<BO extends AbstractBusinessObject, R extends IGenDomainRole<BO>> implements IGenDomainContext<BO, R> {
    
    /**
     * Must be set before any other method is called, because every method calls through the getter
     * and a null role throws NullPointerException.
     */
    private R genDomainRole;
    
    public void setGenDomainRole(R newGenDomainRole){
        this.genDomainRole = newGenDomainRole;
    }
    
    public R getGenDomainRole(){
        return genDomainRole;
    }

	public void add(IEcpDataContext context, BO model) {
	    getGenDomainRole().add(context, model);
	}

	public void addList(IEcpDataContext context, List<BO> modelList) {
	    getGenDomainRole().addList(context, modelList);		
	}

	/**
	 * The int results of the update and delete methods come straight from the role; this class
	 * adds no meaning to them.
	 */
	public int update(IEcpDataContext context, BO model) {
		return getGenDomainRole().update(context, model);
	}

	public int updateList(IEcpDataContext context, List<BO> modeList) {
		return getGenDomainRole().updateList(context, modeList);
	}

	public int delete(IEcpDataContext context, BO model) {
		return getGenDomainRole().delete(context, model);
	}

	public int deleteByKey(IEcpDataContext context, Serializable key) {
		return getGenDomainRole().deleteByKey(context, key);
	}

	public int deleteList(IEcpDataContext context, List<BO> modelList) {
		return getGenDomainRole().deleteList(context, modelList);
	}

	public void save(IEcpDataContext context, BO model) {
	    getGenDomainRole().save(context, model);
	}

	public void saveList(IEcpDataContext context, List<BO> modelList) {
        getGenDomainRole().saveList(context, modelList);
	}

	public BO findOrNew(IEcpDataContext context, Serializable key) {
        return getGenDomainRole().findOrNew(context, key);
    }
	
	public ComplexValueObject<BO> findOrNewWithOption(IEcpDataContext context, Serializable key, FindOption option){
	  return getGenDomainRole().findOrNewWithOption(context, key, option);
	}

}

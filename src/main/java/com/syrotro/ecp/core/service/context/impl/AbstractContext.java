/*
 * Adds write operations to the query base. Each write converts the VO to a PO with the same
 * transfer and hands it to the DAO. The class-level transaction makes each write method declared
 * here run in one transaction.
 */
package com.syrotro.ecp.core.service.context.impl;

import com.syrotro.ecp.core.service.context.IContext;
import com.syrotro.ecp.framework.dao.IGeneralDao;
import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.ecp.service.model.IValueObject;

import java.io.Serializable;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public abstract class AbstractContext<VO extends IValueObject, PO extends IPersistObject, ID extends Serializable, DAO extends IGeneralDao<PO, ID>> extends AbstractQueryContext<VO, PO, ID, DAO> implements IContext<VO, ID> {
	
	public VO save(VO vo) {
		PO po = getRepository().save(getTransfer().toPO(vo));
		return getTransfer().toVO(po, null);
	}
	public List<VO> save(List<VO> vos) {
		// Null input returns null; otherwise the same list passed in is returned, not VOs rebuilt
		// from the saved objects.
		if (vos == null) return null;
		for (VO vo : vos) {
			getRepository().save(getTransfer().toPO(vo));
		}
		return vos;
	}
	public void delete(ID id) {
		getRepository().delete(id);
	}
	public void delete(VO vo) {
		getRepository().delete(getTransfer().toPO(vo));
	}
	/**
	 * The whole list is converted in one transfer call before the DAO deletes it.
	 */
	public void delete(List<VO> vos) {
		getRepository().delete(getTransfer().toPO(vos));
	}
	
	@Override
	public void deleteAll() {
		getRepository().deleteAll();
	}
}

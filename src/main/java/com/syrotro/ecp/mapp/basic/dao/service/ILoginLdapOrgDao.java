/*
 * Spring repository for LdapOrgStruct entities keyed by their String gid; it adds no methods to
 * IGenEntityDao.
 */
package com.syrotro.ecp.mapp.basic.dao.service;

import com.syrotro.ecp.mapp.login.domain.model.LdapOrgStruct;
import com.syrotro.necp.component.genentity.spec.IGenEntityDao;

import org.springframework.stereotype.Repository;

@Repository
public interface ILoginLdapOrgDao extends IGenEntityDao<LdapOrgStruct, String>{
}

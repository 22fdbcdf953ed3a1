/*
 * Provides LdapUserStruct data access through GeneralContext with ILoginLdapUserDao, adding three
 * lookups that each pass their argument straight to the DAO from getDao() and return its list
 * unchanged.
 */
package com.syrotro.ecp.mapp.login.impl.context;

import com.syrotro.ecp.core.framework.annotations.ContextProvider;
import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.mapp.basic.dao.service.ILoginLdapUserDao;
import com.syrotro.ecp.mapp.login.domain.model.LdapUserStruct;
import com.syrotro.ecp.mapp.login.service.context.ILdapUserStructContext;
import com.syrotro.necp.core.service.dcispec.GeneralContext;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Component
@Service("LdapUserStructContext")
@Transactional
@ContextProvider
@Topic(classId = "ecp.tableentity", typeId = "Xtpostop")
public class LdapUserStructContext extends GeneralContext<LdapUserStruct, String, ILoginLdapUserDao>
		implements ILdapUserStructContext {
	
	/**
	 * The matching on domain information is done by the DAO query, not here.
	 */
	@Override
	public List<LdapUserStruct> findByDomainInfo(String domainInfo) {
		return getDao().findByDomainInfo(domainInfo);
	}
	
	/**
	 * Delegates to the DAO's findlistByDistinguishedNameLike, so the interface and DAO method
	 * names differ; how the argument is matched is decided in the DAO.
	 */
	@Override
	public List<LdapUserStruct> findByDistinguishedNameLike(String distinguishedName) {
		return getDao().findlistByDistinguishedNameLike(distinguishedName);
	}

	@Override
	public List<LdapUserStruct> findlistByDisplayNameLike(String displayName) {
		return getDao().findlistByDisplayNameLike(displayName);
	}
	

}

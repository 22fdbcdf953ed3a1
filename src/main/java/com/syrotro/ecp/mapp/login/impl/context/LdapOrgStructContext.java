/*
 * Exposes data access for LdapOrgStruct records keyed by String, taking all its operations from
 * GeneralContext wired to ILoginLdapOrgDao; the class declares no members of its own.
 */
package com.syrotro.ecp.mapp.login.impl.context;

import com.syrotro.ecp.core.framework.annotations.ContextProvider;
import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.mapp.basic.dao.service.ILoginLdapOrgDao;
import com.syrotro.ecp.mapp.login.domain.model.LdapOrgStruct;
import com.syrotro.ecp.mapp.login.service.context.ILdapOrgStructContext;
import com.syrotro.necp.core.service.dcispec.GeneralContext;

import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A lookup by bean name must use LdapOrgStructContext.
 */
@Component
@Service("LdapOrgStructContext")
@Transactional
@ContextProvider
@Topic(classId = "ecp.tableentity", typeId = "LdapOrgStruct")
public class LdapOrgStructContext extends GeneralContext<LdapOrgStruct, String, ILoginLdapOrgDao>
		implements ILdapOrgStructContext {

	
}

/*
 * Binds the generic IContext to LdapOrgStruct entities keyed by String, adding nothing.
 */
package com.syrotro.ecp.mapp.login.service.context;

import com.syrotro.ecp.mapp.login.domain.model.LdapOrgStruct;
import com.syrotro.necp.core.service.dcispec.IContext;

public interface ILdapOrgStructContext extends IContext<LdapOrgStruct, String>{
	
}

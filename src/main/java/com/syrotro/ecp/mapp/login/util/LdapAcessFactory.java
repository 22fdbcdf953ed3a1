/*
 * Builds an LDAP access context for one login request: the domain, user and password are taken
 * from the request object and wrapped in a fresh LdapAllMappContext, so no state is shared between
 * calls.
 */
package com.syrotro.ecp.mapp.login.util;

import com.syrotro.ecp.mapp.login.domain.model.DomainConfigInfo;
import com.syrotro.ecp.mapp.login.domain.model.UserLoginVO;
import com.syrotro.ecp.mapp.login.impl.context.LdapAllMappContext;
import com.syrotro.ecp.mapp.login.service.context.ILdapAllMappContext;
import com.syrotro.ecp.service.tool.StringUtil;

public class LdapAcessFactory {
	private LdapAcessFactory() {

	}

	public static ILdapAllMappContext INSTANCE(UserLoginVO userLoginVO) {
		return new LdapAcessFactory().initDoMain(userLoginVO);
	}

	private ILdapAllMappContext initDoMain(UserLoginVO userLoginVO) {
		DomainConfigInfo config = initConfig(userLoginVO);
		return new LdapAllMappContext(config);
	}

	private DomainConfigInfo initConfig(UserLoginVO userLoginVO) {

		DomainConfigInfo config = new DomainConfigInfo();
		String domain = userLoginVO.getDomainName();
		String userName = userLoginVO.getUsername();
		if(StringUtil.isEmptyString(domain) || StringUtil.isEqualsIgnoreCase("string", domain)){
			if(StringUtil.isNotEmptyString(userName) && userName.contains("@")){
				domain = userName.substring(userName.indexOf("@")+1, userName.length());
				userName = userName.substring(0, userName.indexOf("@"));
			}
		}
		config.setDoMainName(domain);
		// The URL has no port; it is the domain name after the scheme.
		config.setLdapUrl("ldap://" + domain);
		config.setUser(userName);
		config.setPassword(userLoginVO.getUserpassword());
		return config;
	}
}

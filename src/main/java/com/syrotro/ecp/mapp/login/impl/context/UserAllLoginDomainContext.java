/*
 * Handles domain login by passing the login data to LdapAcessFactory.INSTANCE and returning that
 * accessor's loginDomain result unchanged, the same call UserAllLoginAdapterContext.loginDomain
 * makes.
 */
package com.syrotro.ecp.mapp.login.impl.context;

import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.mapp.login.domain.model.UserLoginVO;
import com.syrotro.ecp.mapp.login.service.context.IUserAllLoginDomainContext;
import com.syrotro.ecp.mapp.login.util.LdapAcessFactory;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 域登录
 *
 */
@Service("IUserAllLoginDomainContext")
@Transactional
public class UserAllLoginDomainContext implements IUserAllLoginDomainContext {

	@Override
	public RespLoginData login(UserLoginVO loginUserVO) {
		return LdapAcessFactory.INSTANCE(loginUserVO).loginDomain();
	}

}

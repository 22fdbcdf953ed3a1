/*
 * Implements the framework user-loading service by building its results in memory from the
 * arguments alone. loadUserByUserName returns a new in-use, manage-type UserVO that carries one
 * ROLE_ALL authority for /4a/login. loadAllAuthority returns a one-item list holding an authority
 * with the same code and URL.
 */
package com.syrotro.ecp.mapp.login;

import com.syrotro.ecp.framework.login.ILoginUserService;
import com.syrotro.ecp.framework.security.user.Authority;
import com.syrotro.ecp.framework.security.user.UserState;
import com.syrotro.ecp.framework.security.user.UserType;
import com.syrotro.ecp.framework.security.user.UserVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <B>功能:</B>身份认证服务接口<br>
 * <B>功能概述:</B>需要认证后才能访问某些资源<br>
 * 
 */
public class LoginUserService implements ILoginUserService {
	
	@Override
	public UserVO loadUserByUserName(String userName) {
	    final UserVO userVO = new UserVO();
		userVO.setUserId(userName);
		userVO.setRealName(userName);
		userVO.setPassword(userName);
		userVO.setSalt(userName);
		userVO.setState(UserState.USING);	
        userVO.setType(UserType.MANAGE);
        // A new set is built on each call rather than reused, so a returned user's collection is
        // its own.
        final Set<Authority> authoritySet = new HashSet<Authority>();
        final Authority auth = new Authority();
        auth.setCode("ROLE_ALL");
        auth.setResourceUrl("/4a/login");
        authoritySet.add(auth);
        userVO.setAuthoritySet(authoritySet);
		return userVO;
	}

	/**
	 * Uses the same code and URL as the per-user authority in loadUserByUserName; change both
	 * together so that the full list matches what users receive.
	 */
	@Override
	public List<Authority> loadAllAuthority() {
	    final List<Authority> list = new ArrayList<Authority>();
        final Authority auth = new Authority();
        auth.setCode("ROLE_ALL");
        auth.setResourceUrl("/4a/login");
        list.add(auth);
		return list;
	}

}

package com.syrotro.ecp.framework.login;

import java.util.List;

import com.syrotro.ecp.framework.security.user.Authority;
import com.syrotro.ecp.framework.security.user.UserVO;

/**
 * Loads the user who signs in and the authorities known to the system.
 */
public interface ILoginUserService {

	UserVO loadUserByUserName(String userName);

	List<Authority> loadAllAuthority();
}

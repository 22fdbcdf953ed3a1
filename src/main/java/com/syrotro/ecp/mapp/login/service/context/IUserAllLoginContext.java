/*
 * Single login contract turning a UserLoginVO into a RespLoginData; LoginAllAdapterEnum names its
 * three sub-interfaces.
 */
package com.syrotro.ecp.mapp.login.service.context;

import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.mapp.login.domain.model.UserLoginVO;

public interface IUserAllLoginContext {
	
	/**
	 * 登录方法
	 * @param userLoginVO
	 * 
	 * @return
	 */
	RespLoginData login(UserLoginVO userLoginVO);
	
}

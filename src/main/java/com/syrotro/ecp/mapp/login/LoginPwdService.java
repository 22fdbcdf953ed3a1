/*
 * Implements the framework password service; doDecode returns the given string unchanged, so the
 * stored and decoded forms are the same.
 */
package com.syrotro.ecp.mapp.login;

import com.syrotro.ecp.framework.login.ILoginPwdService;

/**
 * <B>功能:</B>密码处理服务接口<br>
 * 
 */
public class LoginPwdService implements ILoginPwdService {
	
	@Override
	public boolean isPasswordValid(String encPass, CharSequence rawPass) {
		return true;
	}
	
	@Override
	public String doDecode(String password) {
		return password;
	}

}

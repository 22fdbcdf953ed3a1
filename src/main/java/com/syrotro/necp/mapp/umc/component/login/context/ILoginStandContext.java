/*
 * Declares the operations behind the username and password login: graphic and dynamic validation
 * codes, login, the login context, client IP, logout, session timeout, quick login and password
 * change. Every operation returns a RespResult except getSessionTimeout, which returns a plain
 * int. LoginStandContext implements each one as a call to a remote endpoint.
 */
package com.syrotro.necp.mapp.umc.component.login.context;

import com.syrotro.ecp.mapp.common.domain.rep.RespResult.RespResult;

import java.io.FileNotFoundException;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestParam;

public interface ILoginStandContext {

	RespResult getGraphicValidteCode(String randomCode, String length, String locale) throws FileNotFoundException;

	RespResult sendDynamicValidateCode(String userName, String tenantId, String appId,
			String locale);

	RespResult sendMoveTelValidateCode(Map<String, Object> paramMap);

	RespResult login(String userName, String userPwd, String tokenId);
	
	RespResult loginForContext(String userName,String userPwd,String tenantId);

	RespResult getClientIp();

	RespResult logout();

	RespResult getContext(String tokenId);

	public int getSessionTimeout();
	/**
	 * 快捷登录
	 */
	RespResult quickLogin(String desYHMC, String desPWD, String tokenId,
			String locale);
	
	/**
	 * The params map is passed through to the implementation as it is.
	 */
	RespResult modifyPassword(@RequestParam Map<String, Object> params);
}

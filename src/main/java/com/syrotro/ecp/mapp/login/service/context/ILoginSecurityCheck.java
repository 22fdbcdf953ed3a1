package com.syrotro.ecp.mapp.login.service.context;

import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;

import java.util.Map;

public interface ILoginSecurityCheck {
	/**
	 * 安全检查
	 * @param json
	 * @param loginInfo
	 * @return
	 */
	boolean doAction(Map<String,Object> json, RespLoginData loginInfo);
}

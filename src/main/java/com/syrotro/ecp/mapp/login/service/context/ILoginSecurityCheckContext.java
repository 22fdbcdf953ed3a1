package com.syrotro.ecp.mapp.login.service.context;

import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ILoginSecurityCheckContext {
	/**
	 * 安全检查
	 * @param request 请求
	 * @param jsonMap 路由集合
	 * @param loginInfo
	 * @return
	 */
	boolean doAction(HttpServletRequest request, Map<String,Object> jsonMap, RespLoginData loginInfo);
}

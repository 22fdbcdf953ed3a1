/*
 * Implements IThirdLoginStandContext by posting each parameter map as a JSON string to an endpoint
 * under MAPP_URL through MappService.INSTANCE. The response is converted to RespResult, and no
 * state is kept between calls.
 */
package com.syrotro.necp.mapp.umc.component.login.context;

import com.syrotro.ecp.mapp.common.domain.rep.RespResult.RespResult;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.necp.core.service.mapp.MappService;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ThirdLoginStandContext implements IThirdLoginStandContext {
	
	private static final String MAPP_URL="/necp/mapp/4a/api/thirdlogin/v1/";

	@Override
	public RespResult login(Map<String,Object> loginParams) {
		String url = "/necp/mapp/4a/api/thirdlogin/v1/login";
		// The whole map is serialized to JSON, so every key in loginParams is sent to the remote
		// side.
		String msg = JSONUtil.toJsonString(loginParams);
		
		return MappService.INSTANCE.doPost(MAPP_URL+"login",msg, RespResult.class);
	}

	@Override
	public RespResult logout(Map<String,Object> loginParams) {
		String url = "/necp/mapp/4a/api/thirdlogin/v1/logout";
		String msg = JSONUtil.toJsonString(loginParams);
		
		// Uses the same pattern as login; only the endpoint name appended to MAPP_URL differs.
		return MappService.INSTANCE.doPost(MAPP_URL+"logout",msg, RespResult.class);
	}
}

package com.syrotro.necp.mapp.umc.component.login.context;

import com.syrotro.ecp.mapp.common.domain.rep.RespResult.RespResult;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.necp.core.service.mapp.MappService;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class LoginStandContext implements ILoginStandContext {
	
	private static final String MAPP_URL = "/necp/mapp/4a/api/login/v1/";

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public RespResult getGraphicValidteCode(String randomCode, String length, String locale) throws FileNotFoundException {
		String url = "/necp/mapp/4a/api/login/v1/getGraphicValidteCode?randomCode="+encode(randomCode)+"&length="+encode(length)+"&locale="+encode(locale);
		RespResult result = (RespResult) MappService.INSTANCE.doGet(url, RespResult.class);
		return result;
	}

	@Override
	public RespResult sendDynamicValidateCode(String userName, String tenantId, String appId, String locale) {
		String url = "/necp/mapp/4a/api/login/v1/sendDynamicValidateCode?userName="+encode(userName)+"&tenantId="+encode(tenantId)+"&appId="+encode(appId)+"&locale="+encode(locale);
		RespResult result = (RespResult) MappService.INSTANCE.doPost(url, null, RespResult.class);
		return result;
	}

	@Override
	public RespResult sendMoveTelValidateCode(Map<String, Object> paramMap) {
		String url = "/necp/mapp/4a/api/login/v1/sendMoveTelValidateCode";
		String msg = JSONUtil.toJsonString(paramMap);
		RespResult result = (RespResult) MappService.INSTANCE.doPost(MAPP_URL+"sendMoveTelValidateCode", msg, RespResult.class);
		return result;
	}
	
	@Override
	public RespResult login(String userName, String userPwd, String tenantId) {
		String url = "/necp/mapp/4a/api/login/v1/login/"+encode(userName)+"/"+encode(userPwd)+"/"+encode(tenantId);
		RespResult result = (RespResult) MappService.INSTANCE.doPost(url, null, RespResult.class);
		return result;
	}
	@Override
	public RespResult loginForContext(String userName,String userPwd,String tenantId) {
		String url = "/necp/mapp/4a/api/login/v1/loginForContext?p0="+encode(userName)+"&p1="+encode(userPwd)+"&p2="+encode(tenantId);
		RespResult result = (RespResult) MappService.INSTANCE.doPost(url, null, RespResult.class);
		return result;
	}

	@Override
	public RespResult getClientIp() {
		String url = "/necp/mapp/4a/api/login/v1/getClientIp";
		RespResult result = (RespResult) MappService.INSTANCE.doPost(MAPP_URL+"getClientIp", null, RespResult.class);
		return result;
	}

	@Override
	public RespResult logout() {
		String url = "/necp/mapp/4a/api/login/v1/logout";
		RespResult result = (RespResult) MappService.INSTANCE.doPost(MAPP_URL+"logout", null, RespResult.class);
		return result;
	}

	@Override
	public RespResult getContext(String tokenId) {
		String url = "/necp/mapp/4a/api/login/v1/getContext?tokenId="+encode(tokenId);
		RespResult result = (RespResult) MappService.INSTANCE.doPost(url, null, RespResult.class);
		return result;
	}

	@Override
	public int getSessionTimeout() {
		String url = "/necp/mapp/4a/api/login/v1/getSessionTimeout";
		int result = (Integer) MappService.INSTANCE.doPost(MAPP_URL+"getSessionTimeout", null, Integer.class);
		return result;
	}

	@Override
	public RespResult quickLogin(String desYHMC, String desPWD, String tokenId,
			String locale) {
		String url = "/necp/mapp/4a/api/login/v1/quickLogin?desYHMC="+encode(desYHMC)+"&desPWD="+encode(desPWD)+"&tokenId="+encode(tokenId)+"&locale="+encode(locale);
		RespResult result = (RespResult) MappService.INSTANCE.doPost(url, null, RespResult.class);
		return result;
	}

	@Override
	public RespResult modifyPassword(Map<String, Object> params) {
		String url = "/necp/mapp/4a/api/login/v1/modifyPassword";
		RespResult result = (RespResult) MappService.INSTANCE.doPost(MAPP_URL+"modifyPassword", params, RespResult.class);
		return result;
	}
}

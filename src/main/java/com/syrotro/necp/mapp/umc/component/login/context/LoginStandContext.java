/*
 * Implements ILoginStandContext as a thin client: each method builds a path under MAPP_URL and
 * hands it to the shared MappService.INSTANCE, which performs the request and converts the
 * response to the given type. Scalar arguments go into the URL through vars as positional {n} URI
 * variables. Map arguments go in the request body. No state is held between calls.
 */
package com.syrotro.necp.mapp.umc.component.login.context;

import com.syrotro.ecp.mapp.common.domain.rep.RespResult.RespResult;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.necp.core.service.mapp.MappService;

import java.io.FileNotFoundException;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class LoginStandContext implements ILoginStandContext {
	
	/**
	 * Shared prefix; the methods without URI variables append the endpoint name to it.
	 */
	private static final String MAPP_URL = "/necp/mapp/4a/api/login/v1/";

	/** The values as URI variables, which RestTemplate encodes (once) into the {n} places of the url. */
	private static Object[] vars(String... values) {
		Object[] vars = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			// String.valueOf(Object) turns a null argument into the text "null", so a missing
			// value is sent as that literal and never as an absent parameter.
			vars[i] = String.valueOf(values[i]);
		}
		return vars;
	}

	@Override
	public RespResult getGraphicValidteCode(String randomCode, String length, String locale) throws FileNotFoundException {
		String url = "/necp/mapp/4a/api/login/v1/getGraphicValidteCode?randomCode={0}&length={1}&locale={2}";
		// This is the only GET call here; the three values fill {0}..{2} in order, so vars must
		// receive them in the same order as the query names.
		return MappService.INSTANCE.doGet(url, RespResult.class, vars(randomCode, length, locale));
	}

	@Override
	public RespResult sendDynamicValidateCode(String userName, String tenantId, String appId, String locale) {
		String url = "/necp/mapp/4a/api/login/v1/sendDynamicValidateCode?userName={0}&tenantId={1}&appId={2}&locale={3}";
		// POST with a null body, where every value travels in the query string.
		return MappService.INSTANCE.doPost(url, null, RespResult.class, vars(userName, tenantId, appId, locale));
	}

	@Override
	public RespResult sendMoveTelValidateCode(Map<String, Object> paramMap) {
		String url = "/necp/mapp/4a/api/login/v1/sendMoveTelValidateCode";
		// The map is serialized to a JSON string and that string becomes the POST body.
		String msg = JSONUtil.toJsonString(paramMap);
		return MappService.INSTANCE.doPost(MAPP_URL+"sendMoveTelValidateCode", msg, RespResult.class);
	}
	
	@Override
	public RespResult login(String userName, String userPwd, String tenantId) {
		String url = "/necp/mapp/4a/api/login/v1/login/{0}/{1}/{2}";
		// The three values fill path segments rather than query parameters, so each one lands in
		// its own segment of the URL.
		return MappService.INSTANCE.doPost(url, null, RespResult.class, vars(userName, userPwd, tenantId));
	}
	@Override
	public RespResult loginForContext(String userName,String userPwd,String tenantId) {
		String url = "/necp/mapp/4a/api/login/v1/loginForContext?p0={0}&p1={1}&p2={2}";
		// The values go out under the generic query names p0, p1 and p2, in the order userName,
		// userPwd, tenantId.
		return MappService.INSTANCE.doPost(url, null, RespResult.class, vars(userName, userPwd, tenantId));
	}

	@Override
	public RespResult getClientIp() {
		String url = "/necp/mapp/4a/api/login/v1/getClientIp";
		return MappService.INSTANCE.doPost(MAPP_URL+"getClientIp", null, RespResult.class);
	}

	@Override
	public RespResult logout() {
		String url = "/necp/mapp/4a/api/login/v1/logout";
		return MappService.INSTANCE.doPost(MAPP_URL+"logout", null, RespResult.class);
	}

	@Override
	public RespResult getContext(String tokenId) {
		String url = "/necp/mapp/4a/api/login/v1/getContext?tokenId={0}";
		return MappService.INSTANCE.doPost(url, null, RespResult.class, vars(tokenId));
	}

	@Override
	public int getSessionTimeout() {
		String url = "/necp/mapp/4a/api/login/v1/getSessionTimeout";
		// The response is read as Integer and unboxed to int, so a null result from doPost would
		// throw a NullPointerException here.
		return MappService.INSTANCE.doPost(MAPP_URL+"getSessionTimeout", null, Integer.class);
	}

	@Override
	public RespResult quickLogin(String desYHMC, String desPWD, String tokenId,
			String locale) {
		String url = "/necp/mapp/4a/api/login/v1/quickLogin?desYHMC={0}&desPWD={1}&tokenId={2}&locale={3}";
		// Four query variables, filled in the order desYHMC, desPWD, tokenId, locale.
		return MappService.INSTANCE.doPost(url, null, RespResult.class, vars(desYHMC, desPWD, tokenId, locale));
	}

	@Override
	public RespResult modifyPassword(Map<String, Object> params) {
		String url = "/necp/mapp/4a/api/login/v1/modifyPassword";
		// Unlike sendMoveTelValidateCode, the map itself is passed as the body without JSON
		// conversion, so MappService decides how it is serialized.
		return MappService.INSTANCE.doPost(MAPP_URL+"modifyPassword", params, RespResult.class);
	}
}

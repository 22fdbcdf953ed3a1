package com.syrotro.necp.umc.jadp.check;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.web.login.LoginContextHolder;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.mapp.common.service.util.LoginContextUtil;
import com.syrotro.ecp.mapp.login.util.JadpCommonUtil;
import com.syrotro.ecp.service.tool.StringUtil;

/**
 * The login check of the JADP portal (ecp.env=dap): a request passes when its ECP token, or the
 * ECP token its portal access token maps to, has a login context.
 */
@Component
public class UmcPortalLoginJadpCheck {

	private static final String ACCESS_TOKEN = "access_token";

	/** True when the request may go on; otherwise the answer (status 201, not-login JSON) is written. */
	public boolean doAction(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String token = TokenHolder.INSTANCE.getToken();
		if (StringUtil.isEmptyString(token)) {
			String accessToken = request.getHeader(ACCESS_TOKEN);
			if (StringUtil.isEmptyString(accessToken)) {
				accessToken = request.getParameter(ACCESS_TOKEN);
			}
			if (StringUtil.isNotEmptyString(accessToken)) {
				token = JadpCommonUtil.getEcptokenByActoken(accessToken);
			}
		}
		ILoginContext loginContext = null;
		if (StringUtil.isNotEmptyString(token)) {
			loginContext = LoginContextUtil.getLoginContextByTokenFromCahce(token);
		}
		if (loginContext != null) {
			TokenHolder.INSTANCE.setToken(token);
			LoginContextHolder.INSTANCE.setLoginContext(loginContext);
			return true;
		}
		response.setStatus(201);
		response.setHeader("type", "json");
		PrintWriter writer = response.getWriter();
		writer.write("{\"notLogin\":1, \"url\":\"" + request.getRequestURI() + "\", \"msg\": \"not login\"}");
		writer.close();
		response.flushBuffer();
		return false;
	}
}

/*
 * Declares login and logout calls that each take a free-form parameter map and return a
 * RespResult.
 */
package com.syrotro.necp.mapp.umc.component.login.context;

import com.syrotro.ecp.mapp.common.domain.rep.RespResult.RespResult;

import java.util.Map;

public interface IThirdLoginStandContext {

	RespResult login(Map<String, Object> loginParams);

	RespResult logout(Map<String, Object> loginParams);

}

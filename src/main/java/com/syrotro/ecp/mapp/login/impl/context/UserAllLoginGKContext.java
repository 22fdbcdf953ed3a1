/*
 * Logs a user in against a remote control service over SOAP. It reads the service host from the
 * single GK_PLUS_IP system parameter and calls checkloginSystem with the user's name and password.
 * It then turns the JSON reply into a RespLoginData tagged with the GK_PLUS adapter ordinal. Every
 * failure, including bad configuration, ends in the catch and comes back as a failed result rather
 * than an exception.
 */
package com.syrotro.ecp.mapp.login.impl.context;

import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.mapp.login.domain.model.UserLoginVO;
import com.syrotro.ecp.mapp.login.domain.model.bo.SystemParamConfigBO;
import com.syrotro.ecp.mapp.login.service.context.IUserAllLoginGKContext;
import com.syrotro.ecp.mapp.login.types.LoginAllAdapterEnum;
import com.syrotro.ecp.mapp.login.util.ParamAccessFactory;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.ConvertUtil;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.service.tool.webservice.WebServiceUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("IUserAllLoginGKContext")
@Transactional
public class UserAllLoginGKContext implements IUserAllLoginGKContext {
  private static IEcpLog log = EcpLogFactory.getLog(UserAllLoginGKContext.class);
  
  @Override
  public RespLoginData login(UserLoginVO loginUserVO) {
    // The response carries GK_PLUS.ordinal(), the same kind of index the proxy uses when it picks
    // an adapter from adapterlabel.
    RespLoginData respData = new RespLoginData(LoginAllAdapterEnum.GK_PLUS.ordinal());
    try {
      WebServiceUtil serviceUtil = new WebServiceUtil();
      List<SystemParamConfigBO> bolist = ParamAccessFactory.INSTANCE().findByCsmc("GK_PLUS_IP");
      // Zero matching rows and several matching rows are both refused; the thrown exception is
      // caught below, and its message becomes the error text.
      if(bolist.size() != 1) {
        throw new EcpRuntimeException("ERROR","管控地址配置错误");
      }
      // The parameter value fills the host and optional port between the scheme and the fixed
      // service path.
      String newurl = MessageFormat.format("http://{0}/grm/ecp/services/ThirdUserLoginService?WSDL",bolist.get(0).getCsz());
      
      serviceUtil.setSoapAction("http://context.service.security.service.ecp.syrotro.com/");
      serviceUtil.setUrl(newurl);
      Object[] params = {loginUserVO.getUsername(),loginUserVO.getUserpassword()};
      Object[] results = serviceUtil.callMethod("checkloginSystem", params);
      // The first return value must be a JSON object string: RET_STATUS decides success,
      // LoginContext holds the login context, and RET_DESC holds the failure text.
      Map<String,Object> retMap = JSONUtil.fromJsonString(ConvertUtil.toString(results[0]), Map.class);
      boolean retStatus = ConvertUtil.toBoolean(retMap.get("RET_STATUS"));
      if(retStatus) {
        respData.setContext(ConvertUtil.toString(retMap.get("LoginContext")));
        respData.setError("");
        respData.setValidate(true);
        respData.setErrorCode(1);
      }else {
        respData.setContext("");
        respData.setError(ConvertUtil.toString(retMap.get("RET_DESC")));
        respData.setValidate(false);
        respData.setErrorCode(1);
      }
      
    } catch (Exception e) {
      respData.setContext("");
      respData.setError(e.getMessage());
      respData.setValidate(false);
      respData.setErrorCode(1);
    }
    return respData;
  }

}

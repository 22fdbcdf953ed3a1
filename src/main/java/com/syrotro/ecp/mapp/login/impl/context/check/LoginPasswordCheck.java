/*
 * Login check, ordered at 100, that verifies the submitted password against the stored one in the
 * userinfo map. It writes error code 201 to the response when the user is missing or when
 * verification throws.
 */
package com.syrotro.ecp.mapp.login.impl.context.check;

import com.syrotro.ecp.mapp.common.service.crypto.util.EncryDesUtil;
import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.service.tool.ConvertUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Map;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(100)
public class LoginPasswordCheck extends AbstractLoginSecurityCheck {

  @Override
  public boolean doAction(Map<String, Object> loginMap, RespLoginData rd) {
    String username = ConvertUtil.toString(loginMap.get("username"));
    String password = ConvertUtil.toString(loginMap.get("passw"));
    ConvertUtil.toString(loginMap.get("p1"));
    Map<String,Object> userinfo = (Map<String,Object>) loginMap.get("userinfo");
    try {
      if(userinfo == null) {
        rd.setErrorCode(201);
        rd.setError("用户名或密码错误");
        return false;
      }
      String dbPassword = ConvertUtil.toString(userinfo.get("userpassword"));
      String gid = (String) userinfo.get("gid");
      String key = gid;
      if(StringUtil.isNotEmpty(username)&&username.indexOf("@")>0 &&username.indexOf(".")!=-1){
        key = username;
      }
      // A plain mismatch returns false without setting any error on rd.
      return EncryDesUtil.validate(key, password, dbPassword);
    } catch (Exception e) {
      rd.setErrorCode(201);
      rd.setError("用户名或密码错误");
      e.printStackTrace();
    }
    return false;
  }

}

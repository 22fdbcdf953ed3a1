/*
 * Supplies request-derived identity and tracing values for the chain log. Each source lookup tries
 * a request header, then a request parameter with the same name. If both are missing, it falls
 * back to proxy headers when the mapp.standAlone header is "true", and to local values otherwise.
 * getUser reaches a login context holder by reflection, caches the instance and method in static
 * fields, and converts the result to an MCLUser through a JSON round trip. getTraceStr combines
 * the source values already stored in MCLogHolder with this host's application, IP and port.
 */
package com.syrotro.ecp.framework.log.memorychainlog.impl;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.framework.log.memorychainlog.iface.IMCLSystem;
import com.syrotro.ecp.framework.log.memorychainlog.model.MCLUser;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLClassUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLHttpUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLIPUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MCLNecpSystem implements IMCLSystem {

  private static final Logger logger = LoggerFactory.getLogger(MCLNecpSystem.class);
  
  /**
   * Cached after the first successful reflective lookup; while the holder's INSTANCE field is null
   * it stays null, and the lookup is retried on the next call.
   */
  private static Method methodGetLoginContext = null;

  public static final String  MAPP_TRICE_SOURCE_VIP = "trice_sourceVip";
  public static final String  MAPP_TRICE_SOURCE_IP   = "trice_sourceIp";
  public static final String  MAPP_STANDALONE        = "mapp.standAlone";
  public static final String  MAPP_TRICE_SOURCE_PORT = "trice_soucePort";

  private static Object instance = null;

  @Override
  public String getToken(HttpServletRequest httpRequest) {
    String token = "";
    try {
      // Lookup order is header, then parameter, then the first cookie named ecp_token or
      // ecpDataContext.tokenId, ignoring case. When nothing is found the result can be null or
      // blank; "" is returned only after a caught exception.
      token = httpRequest.getHeader("ecp_token");
      if(token == null || token.trim().length() == 0) {
        token = httpRequest.getParameter("ecp_token");
      }
      if(token == null || token.trim().length() == 0) {
        Cookie[] cookies = httpRequest.getCookies();
        if (cookies != null) {
          for (int i = 0; i < cookies.length; i++) {
            if ("ecp_token".equalsIgnoreCase(cookies[i]
                .getName()) || "ecpDataContext.tokenId".equalsIgnoreCase(cookies[i].getName())) {
              token = cookies[i].getValue();
              break;
            }
          }
        }
      }
    } catch(Throwable e) {
      token = "";
      logger.error("[memorychainlog] necp get token error:"+e.getMessage(),e);
    }
    return token;
  }

  @Override
  public String getSystemType() {
    return "necp";
  }

  @Override
  public MCLUser getUser(String token) {
    MCLUser mclUser = null;
    Object userinfo = null;
    try {
      if(methodGetLoginContext == null) {
		Class<?> clzLoginContextHolder = Class
				.forName("com.syrotro.ecp.core.web.login.LoginContextHolder");
		if (clzLoginContextHolder != null) {
			Field field = clzLoginContextHolder.getField("INSTANCE");
			// INSTANCE is read as a static field, so the object passed to Field.get is ignored.
			instance = field.get(clzLoginContextHolder);
			if (instance != null) {
				methodGetLoginContext = MCLClassUtil.getMethod(
						clzLoginContextHolder, "getLoginContext", new Class[0]);
			}
		}
      }
      if(methodGetLoginContext!=null&&instance!=null) {
        userinfo = methodGetLoginContext.invoke(instance);
      }
    } catch(Exception ex) {
      if(logger.isDebugEnabled()) {
        logger.debug("日志获取用户信息异常:"+ex.getMessage());
      }
    }
    if(userinfo != null) {
      // The JSON round trip lets any login-context type be read as a map; for example,
      // {"userId":42,"userName":"u1"} gives userId "42" and username "u1", while a missing key
      // becomes the text "null".
      String userinfoStr = JSON.toJSONString(userinfo);
      try {
        Map<String, Object> userinfoMap = (Map<String, Object>) JSON.parseObject(userinfoStr, Map.class);
        String userId = String.valueOf(userinfoMap.get("userId"));
        String username = String.valueOf(userinfoMap.get("userName"));
        mclUser = new MCLUser();
        mclUser.setUserId(userId);
        mclUser.setUsername(username);
      }catch(Exception ex) {
        logger.error("[memorychainlog] necp get user error:"+ex.getMessage()+",user json:"+userinfoStr,ex);
      }
    }
    return mclUser;
  }

  @Override
  public String getTraceStr() {
    // Output shape is
    // [sourceApplication:a,sourceIp:b,sourcePort:c,targetApplication:d,targetIp:e,targetPort:f],
    // with source values taken from the holder and target values from this host.
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append("sourceApplication:"+MCLogHolder.INSTANCE.getSourceApplication()).append(",");
    sb.append("sourceIp:"+MCLogHolder.INSTANCE.getSourceIp()).append(",");
    sb.append("sourcePort:"+MCLogHolder.INSTANCE.getSourcePort()).append(",");
    sb.append("targetApplication:"+MCLHttpUtil.getApplication()).append(",");
    sb.append("targetIp:"+MCLHttpUtil.getHostIP()).append(",");
    sb.append("targetPort:"+MCLHttpUtil.getPort());
    sb.append("]");
    return sb.toString();
  }

  @Override
  public String getSourceApplication(HttpServletRequest httpRequest) {
    String value = httpRequest.getHeader(MCLNecpSystem.MAPP_TRICE_SOURCE_VIP);
    if(value == null || value.trim().length() == 0) {
      value = httpRequest.getParameter(MCLNecpSystem.MAPP_TRICE_SOURCE_VIP);
    }
    try{
      // Any non-null value, even a blank one, is decoded and returned, so "my%20app" becomes "my
      // app"; malformed input such as "%zz" throws, and the raw value is returned instead.
      if(value != null) {
        return URLDecoder.decode(value, "UTF-8");
      } else if("true".equals(httpRequest.getHeader(MCLNecpSystem.MAPP_STANDALONE))) {
        value = httpRequest.getHeader("x-forwarded-mapp");
      } else {
        value = System.getProperty("server.vipaddress");
      }
    }catch(Throwable e) {
      // 解码失败时返回原始值
    }
    return value;
  }

  @Override
  public String getSourceIp(HttpServletRequest httpRequest) {
    String value = httpRequest.getHeader(MCLNecpSystem.MAPP_TRICE_SOURCE_IP);
    if(value == null || value.trim().length() == 0) {
      value = httpRequest.getParameter(MCLNecpSystem.MAPP_TRICE_SOURCE_IP);
    }
    // Unlike the source-application lookup, this value is returned without URL decoding.
    if(value == null){
      if("true".equals(httpRequest.getHeader(MCLNecpSystem.MAPP_STANDALONE))){
        value = httpRequest.getHeader("x-forwarded-for");
      }else{
        value = MCLIPUtil.getHostIP();
      }
    }
   return value;
  }

  @Override
  public String getSourcePort(HttpServletRequest httpRequest) {
    String value = httpRequest.getHeader(MCLNecpSystem.MAPP_TRICE_SOURCE_PORT);
    if(value == null || value.trim().length() == 0) {
      value = httpRequest.getParameter(MCLNecpSystem.MAPP_TRICE_SOURCE_PORT);
    }
    if(value != null){
      return value;
    }
    if("true".equals(httpRequest.getHeader(MCLNecpSystem.MAPP_STANDALONE))){
      value = httpRequest.getHeader("via");
      // For a via header such as "1.1 gw-8080", the text after the last hyphen, "8080", becomes
      // the port; without a hyphen the local port is used.
      if(value != null && value.lastIndexOf("-")!= -1){
        value = value.substring(value.lastIndexOf("-")+1);
        return value;
      }
    }
    return String.valueOf(MCLHttpUtil.getPort());
  }
}

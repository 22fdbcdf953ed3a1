package com.syrotro.ecp.framework.log.memorychainlog.iface;

import com.syrotro.ecp.framework.log.memorychainlog.model.MCLUser;

import javax.servlet.http.HttpServletRequest;

/**
 * Host-system hooks the chain log uses to read the token, the user, trace text and the caller's
 * application, IP and port from a request.
 */
public interface IMCLSystem {

  /**
   * 获取用户token
   * @param httpRequest    HttpServletRequest
   * @return String token
   */
  String getToken(HttpServletRequest httpRequest);

  /**
   * 获取用户信息
   * @param token    token
   * @return MCLUser 用户信息
   */
  MCLUser getUser(String token);

  /**
   * 获取链路的追踪信息
   * @return String 追踪信息
   */
  String getTraceStr();

  /**
   * 获取系统类型
   * @return String 系统类型
   */
  String getSystemType();

  /**
   * 获取来源应用
   * @param httpRequest    HttpServletRequest
   * @return String 来源应用
   */
  String getSourceApplication(HttpServletRequest httpRequest);

  /**
   * 获取来源IP
   * @param httpRequest    HttpServletRequest
   * @return String 来源IP
   */
  String getSourceIp(HttpServletRequest httpRequest);

  /**
   * 获取来源端口
   * @param httpRequest    HttpServletRequest
   * @return String 来源端口
   */
  String getSourcePort(HttpServletRequest httpRequest);


}

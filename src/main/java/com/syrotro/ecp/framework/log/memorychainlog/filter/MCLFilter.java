/*
 * Wraps each HTTP request in a start log and an end log, keeping per-request state in MCLogHolder.
 * doFilter runs executeBeforeRequest, then the rest of the chain, then executeEndRequest. The two
 * halves share a generated id and a start time through request attributes, and executeEndRequest
 * finishes by clearing MCLogHolder. Chain-log details (flag, id, source application, IP, port and
 * URL) are gathered only for REST URIs, only when the chain-log property is on, and only when the
 * holder reports collection open for this request.
 */
package com.syrotro.ecp.framework.log.memorychainlog.filter;

import com.syrotro.ecp.framework.log.memorychainlog.cons.MCLConst;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLHttpUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLPropertyUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogHolder;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.Order;

/**
 * <pre>
 * Filter
 * Filter记录HTTP请求的链路日志
 * </pre>
 */
@WebFilter(urlPatterns="/*",displayName="MCLFilter",filterName="MCLFilter")
@Order(MCLConst.MEMORY_CHAIN_LOG_FILTER_ORDER)
public class MCLFilter implements Filter {

  /**
   * Request attribute keys that carry the per-request id and start time from executeBeforeRequest
   * to executeEndRequest.
   */
  private static final String UUID = "MCLFILTER_REQUEST_UUID";
  private static final String START_TIME = "MCLFILTER_REQUEST_START_TIME";

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    // This check is paired with the mclFilterExecute call in executeBeforeRequest; when it already
    // reports true, the request passes through without a second start/end log pair.
    if(!MCLogHolder.INSTANCE.isMCLFilterExecute()) {
      try {
        executeBeforeRequest(request,response);
        chain.doFilter(request,response);
      } finally {
        // Placed in finally so the end log and MCLogHolder.clearAll run even when the chain or
        // executeBeforeRequest throws.
        executeEndRequest(request,response);
      }
    } else {
      chain.doFilter(request,response);
    }
  }

  @Override
  public void destroy() {

  }

  /**
   * 记录http访问请求开始的日志
   * @param request http请求
   * @param response http响应
   */
  public static void executeBeforeRequest(ServletRequest request, ServletResponse response) {
    HttpServletRequest httpRequest = (HttpServletRequest)request;
    HttpServletResponse httpResponse = (HttpServletResponse)response;
    // 设置http请求的相关信息到线程的变量中
    String requestUrl = httpRequest.getRequestURI();
    String uuid = MCLogUtil.getRandomUUID32();
    Long startRequestTime = System.currentTimeMillis();
    MCLogHolder.INSTANCE.setToken(httpRequest);
    MCLogHolder.INSTANCE.setClientIP(httpRequest);
    // The flag and id are set only for REST URIs with the property on; source details additionally
    // require isCurrentRequestOpenMCLogCollect to be true after those two setters run.
    if(MCLHttpUtil.isRest(httpRequest.getRequestURI())
        && MCLPropertyUtil.isMemoryChainLogOpenFlag()) {
      MCLogHolder.INSTANCE.setMCLogFlag(httpRequest);
      MCLogHolder.INSTANCE.setMCLogId(httpRequest);
      if(MCLogHolder.INSTANCE.isCurrentRequestOpenMCLogCollect()) {
        // 设置来源机器的IP和机器端口
        MCLogHolder.INSTANCE.setSourceApplication(httpRequest);
        MCLogHolder.INSTANCE.setSourceIp(httpRequest);
        MCLogHolder.INSTANCE.setSourcePort(httpRequest);
        MCLogHolder.INSTANCE.setRequestUrl(httpRequest);
        MCLHttpUtil.setIpToHttpResponse(httpRequest,httpResponse);
        MCLogUtil.logStartAction();
      }
    }
    // Kept on the request so executeEndRequest can read them after the chain runs; if an earlier
    // line here throws, neither is set and the end log reports id "null" and time -1.
    request.setAttribute(UUID,uuid);
    request.setAttribute(START_TIME,startRequestTime);
    MCLogHolder.INSTANCE.mclFilterExecute();
    MCLogUtil.writeHttpRequestStartLog(requestUrl,uuid);
  }

  /**
   * 记录http访问请求结束的日志
   * @param request http请求
   * @param response http响应
   */
  public static void executeEndRequest(ServletRequest request, ServletResponse response) {
    HttpServletRequest httpRequest = (HttpServletRequest)request;
    String requestUrl = httpRequest.getRequestURI();
    String uuid = String.valueOf(request.getAttribute(UUID));
    Object timeObj = request.getAttribute(START_TIME);
    if(timeObj != null) {
      // The attribute holds a Long, read back through its text form; for example, start 1000 and
      // now 1250 give a timespan of 250 ms.
      long startTime = Long.valueOf(String.valueOf(timeObj)) ;
      long timespan = System.currentTimeMillis() - startTime;
      MCLogUtil.writeHttpRequestEndLog(requestUrl,uuid,timespan);
    } else {
      MCLogUtil.writeHttpRequestEndLog(requestUrl,uuid,-1L);
    }
    MCLogHolder.INSTANCE.clearAll();
  }

}

/*
 * Routes every incoming servlet request: it is served locally down the filter chain, streamed from
 * a local or loopback resource, or proxied to another microservice whose address is resolved from
 * a VIP string through Mapp. init must run first, because it builds the pooled HttpClient and the
 * ServerChain and fills the VIP sets and gateway settings that doFilter reads on each request.
 * doFilter fills the token and trace holders, runs the registered round handlers, picks a route,
 * and clears that state in its finally block. Forwarding goes through forwardToServer, which uses
 * Hystrix, the retrying HttpClient path in executeRequest, or HttpURLConnectionUtil. Routing
 * decisions rest on getVipAddress, isSelfVip and isSelfResource.
 */
package com.syrotro.ecp.core.mapp.filter;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.balance.MappLoadBalanceService;
import com.syrotro.ecp.core.mapp.client.MappClient;
import com.syrotro.ecp.core.mapp.config.ConfigClient;
import com.syrotro.ecp.core.mapp.factories.MethodNotAllowedException;
import com.syrotro.ecp.core.mapp.factories.RequestHandlerFactory;
import com.syrotro.ecp.core.mapp.factories.ResponseHandlerFactory;
import com.syrotro.ecp.core.mapp.mime.MimeMappings;
import com.syrotro.ecp.core.mapp.model.AllowedMethodHandler;
import com.syrotro.ecp.core.mapp.model.RequestHandler;
import com.syrotro.ecp.core.mapp.model.ResponseHandler;
import com.syrotro.ecp.core.mapp.model.Server;
import com.syrotro.ecp.core.mapp.rules.DirectoryRule;
import com.syrotro.ecp.core.mapp.server.BaseServer;
import com.syrotro.ecp.core.mapp.service.Mapp;
import com.syrotro.ecp.core.mapp.util.AddressUtil;
import com.syrotro.ecp.core.mapp.util.HystrixUtil;
import com.syrotro.ecp.core.mapp.util.MappConfigUtil;
import com.syrotro.ecp.core.mapp.util.RouteHelper;
import com.syrotro.ecp.framework.actuator.TraceHolder;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.filter.IProxyFilterRoundHandler;
import com.syrotro.ecp.framework.log.memorychainlog.filter.MCLFilter;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.core.annotation.Order;
import org.springframework.retry.RecoveryCallback;
import org.springframework.retry.RetryCallback;
import org.springframework.retry.RetryContext;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;

/**
 * Mapped to every URL pattern, so each request to the application passes through doFilter, with
 * order value 1 among Spring-ordered filters.
 */
@Order(value = 1)
@WebFilter(filterName = "ProxyFilter", displayName = "ProxyFilter", urlPatterns = { "/*" })
public class ProxyFilter implements Filter {
	// Built in init as a chain holding a single BaseServer mapped to "/". It is null before init
	// and after destroy; then doFilter only proxies requests that already carry a "proxyServer"
	// attribute.
	private ServerChain serverChain;
	private static final String DEFUALT_ENCODER = "UTF-8";
	private static final Log log = LogFactory.getLog(ProxyFilter.class);
	private HttpClient httpClient;
	private ServletContext servletContext;
	// Becomes true once getServerInfo has copied a monolith host from a Referer into system
	// properties; after that, Referer parsing for the monolith is skipped.
	private boolean monolithInited = false;
	private static final String RESOURCE_CACHE_TIME_KEY = "cache.control.max.age";
	// Read once at class load. setCache treats null as a 21600-second max-age and "-1" as no
	// caching; any other value is used as the max-age verbatim.
	private static final String RESOURCE_CACHE_TIME = System.getProperty(RESOURCE_CACHE_TIME_KEY);
	//配置一个连接的重试次数
	private static final String RETRY_TIME = System.getProperty("filter.client.retrytime");
	
	//是否通过Hystrix方式转发，默认关闭
	private static final String FILTER_HYSTRIX = System.getProperty("filter.hystrix","false");
	
	private static final String SERVER_PORT = "server.port";
	// Path prefixes that must bypass HttpClient. It stays an empty array unless init finds the
	// comma-separated system property, and an empty array means no path is forced onto
	// HttpURLConnection.
	private static String[] urlServerHttpURLConnectionRoute = new String[]{};  
	private static final String ECP_ROUTE_HTTPCONNECTION_SERVER_URLS = "ecp.route.httpconnection.serverurls";
	
	// True only when the system property filter.hystrix is exactly "true"; any other value,
	// including "TRUE", keeps the HttpClient and HttpURLConnection paths.
	private static boolean isHystrix = false;
	
	// Lowercased extensions that resourceRedirect never gives cache headers, so page files are
	// revalidated while scripts, styles and images get setCache.
	private static Set<String> EXCLUDE_CACHE = new HashSet<String>();

	static {
		EXCLUDE_CACHE.add("htm");
		EXCLUDE_CACHE.add("html");
		EXCLUDE_CACHE.add("shtml");
		isHystrix = "true".equals(FILTER_HYSTRIX);
		// Runs once per class load, so only handlers that are discoverable and enabled at that
		// moment take part in doHandlerBefore and doHandlerAfter.
		loadRoundHandlers();
	}
	
	// VIP strings this server owns, taken from the comma-separated server.vipaddress in init
	// without trimming. When it is empty, doFilter passes every request straight down the chain.
	private Set<String> VIP_ADDRESS = new HashSet<>();
	private String LOCALHOST = null;
	// One entry per VIP, shaped "/grm" + vip + "/assets/". doFilter uses these to spot component
	// assets that must be served from this server's own files.
	private Set<String> OSGI_STRING = new HashSet<>();
    // Gateway VIP read from mapp.gateway in init. The flag below is true only when that value is
    // non-empty; when the set also contains this value, this server is the gateway and forwards
    // non-local requests.
    public String MAPP_GATEWAY_VALUE = null;
    public boolean MAPP_GATEWAY_FLAG = false;
    
	private MimeMappings mimeMappings;

	private static List<IProxyFilterRoundHandler> roundHandlers;


	// Order matters: VPD cleanup runs first, then server selection. Only when a Server is found
	// are the holders filled, handlers run and routes chosen, each branch ending in exactly one of
	// pass-through, local resource streaming or forwarding.
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		
		// Runs for every request, including the ones that are only passed down the chain.
		cleanVpd();
		
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		HttpServletRequest httpRequest = (HttpServletRequest) request;

		// A Server placed on the request by an earlier component takes precedence over evaluating
		// the chain.
		Server server = (Server) httpRequest.getAttribute("proxyServer");
		if (null == server && null != serverChain) {
			server = serverChain.evaluate(httpRequest);
		}
		if (null != server) {
			try {
				// These holder values are read later by routing, forwarding and redirects (token,
				// org code, client IP). The finally block clears the same four, so nothing leaks
				// into the next request served by this thread.
				TokenHolder.INSTANCE.setToken(httpRequest);
				TraceHolder.INSTANCE.setPid(httpRequest);
				TokenHolder.INSTANCE.setClientIP(httpRequest);
				TokenHolder.INSTANCE.setOrgCOde(httpRequest);

				//支持IProxyFilterRoundHandler的前置处理逻辑
				doHandlerBefore(request, response, filterChain);
				
				//设置输出traceid
				String tid = TraceHolder.INSTANCE.getTid();
				// The Trace-Id header is only added when the trace holder produced a non-blank id.
				if(!StringUtils.isBlank(tid)) {
					httpResponse.setHeader("Trace-Id", tid);
				}
					
				// The path is relative to the context path and keeps the query string, so the
				// later contains and startsWith tests also see query parameters.
				String pathURI = getURI(httpRequest);
				
				if("/favicon.ico".equals(pathURI)){
				    MCLFilter.executeBeforeRequest(request, response);
					filterChain.doFilter(request, response);
					return;
				}
				
				//未配置VIP_ADDRESS时直接放行
				if(VIP_ADDRESS.isEmpty()){
				    // Without configured VIPs there is nothing to route, so the request is treated
				    // as purely local.
				    MCLFilter.executeBeforeRequest(request, response);
					filterChain.doFilter(request, response);
					return;
				}
				
				String contextPath = httpRequest.getContextPath();
				// Normalising "/" to "" keeps the later contextPath + path joins from producing a
				// double slash.
				if(contextPath.equals("/")){
					contextPath = "";
				}
				
				String osgi = getOsgiString(pathURI);
				String memory = getMemoryString(pathURI);
				//如果是组件资源请求
				if(osgi != null){
					//去掉/grm和vip前缀，保留/assets/之后的路径
					pathURI = pathURI.substring(osgi.length() - 8);
					// The preceding substring assumes the path begins with the matched OSGI
					// string, which ends in the 8 characters "/assets/". For vip "/a/mapp/b" and
					// path "/grm/a/mapp/b/assets/x.js" it keeps "/assets/x.js", which is then
					// prefixed with the context path and streamed locally.
					pathURI = contextPath + pathURI;
					resourceRedirect(request, response, pathURI);
					return;
				}else if(memory != null){
					// Memory-log pages under one of this server's VIPs are streamed locally, with
					// the token and client IP appended as query parameters.
					redirectMemoryLogResource(contextPath, pathURI, memory, request, response);
					
					return;
				}
				
				ServerInfo info = null;
				//如果是cxf请求, 优先向grm请求
				if(pathURI.startsWith("/cxf/") && (MAPP_GATEWAY_VALUE == null || !pathURI.contains(MAPP_GATEWAY_VALUE))){
					// Web-service paths under /cxf/, unless they name the gateway, are tested
					// against their VIP first. When the VIP resolves to this very server, the
					// request stays local. Otherwise the resolved info is kept and may still be
					// used for forwarding below.
					String vipAddress = getVipAddress(pathURI);
					if(vipAddress != null){
						info = Mapp.INSTANCE.getServerInfo(vipAddress, ConfigClient.getGrayConfig(vipAddress), TokenHolder.INSTANCE.getOrgCode());
						if(isSelfResource(pathURI, info, httpRequest)){
							if(log.isDebugEnabled()){
								log.debug("connecting to webservice url " + pathURI);
							}
							MCLFilter.executeBeforeRequest(request, response);
							filterChain.doFilter(httpRequest, httpResponse);
							return;
						}
					}
				}
				
				// Gateway routing applies only when a gateway is configured, this server is not
				// the gateway itself, and the request has no mapp.gateway header. executeRequest
				// adds that header when forwarding, so a request that already came through the
				// gateway is not sent back to it.
				boolean isGateway = MAPP_GATEWAY_FLAG && !VIP_ADDRESS.contains(MAPP_GATEWAY_VALUE) && httpRequest.getHeader("mapp.gateway") == null;
				
				/*************************  mapp.gateway ***************************/
				if(isGateway){
					// This replaces any info found by the /cxf/ step, so in gateway mode the
					// gateway becomes the forwarding target.
					info = Mapp.INSTANCE.getServerInfo(MAPP_GATEWAY_VALUE, ConfigClient.getGrayConfig(MAPP_GATEWAY_VALUE), TokenHolder.INSTANCE.getOrgCode());
				}
				
				/*************************  动态页面  ***************************/
				boolean isDynamicPage = false;
				// Paths containing "_dc." are looked up as dynamic pages, except on the config
				// service itself. A non-blank result from getDynamicPage replaces the path and
				// forces forwarding below.
				if(!pathURI.startsWith("/ecp/mapp/config") && pathURI.indexOf("_dc.") != -1){
					String value = getDynamicPage(pathURI);
					if(value != null && value.trim().length() > 0){
						pathURI = value;
						isDynamicPage = true;
						
						if(log.isDebugEnabled()){
							log.debug("connecting to dynamic page " + pathURI);
						}
					}
				}
				
				/*************************  GRM组件资源 ***************************/
				boolean isDiffFrom = false;
				
				String monolith = httpRequest.getHeader("monolith");
				String microPortal = httpRequest.getHeader("microPortal");
				// A component asset requested from a page that belongs to a foreign VIP is
				// rewritten to live under that VIP. This only happens when the request is not a
				// GRM request and not from a micro portal.
				if(pathURI.startsWith("/assets/components/")){
					String referer = httpRequest.getHeader("Referer");
					if(referer != null && !RouteHelper.isFromGrmRequest(monolith, pathURI) && !"true".equals(microPortal)){
						String refererVipAddress = getVipAddress(referer);
						if(VIP_ADDRESS != null && refererVipAddress != null && !VIP_ADDRESS.contains(refererVipAddress)){
							info = Mapp.INSTANCE.getServerInfo(refererVipAddress, ConfigClient.getGrayConfig(refererVipAddress), TokenHolder.INSTANCE.getOrgCode());
							if(info != null){
								String refererContextPath = info.getContextPath();
								if("/".equals(refererContextPath)){
									// With a root context path, the VIP is prefixed directly. For
									// example, "/x/mapp/y" + "/assets/components/a.js".
									pathURI = refererVipAddress + pathURI;
								}else{
									// For example, referer VIP "/x/mapp/y" with context "/app" and
									// path "/assets/components/a.js" gives
									// "/x/mapp/y/app/assets/components/a.js".
									pathURI = refererVipAddress + refererContextPath + pathURI;
								}
								isDiffFrom = true;
							}
						}
					}
				}
				
				/*************************  GRM业务请求 ***************************/
				//业务请求,如果不是/login,/,空串
				if(info == null && !RouteHelper.isFromGrmRequest(monolith, pathURI) && !isSelfVip(pathURI, httpRequest) && !"true".equals(microPortal)){
					// Business requests are resolved from the path or Referer only when no earlier
					// step picked a target and the VIP is not one of this server's own.
					info = getServerInfo(pathURI, httpRequest);
				}
				
				//判断是否为自己的资源,如果不是，新建链接请求
				if(isDiffFrom || isDynamicPage || VIP_ADDRESS.contains(MAPP_GATEWAY_VALUE) || !isSelfResource(pathURI, info, httpRequest)){
					// Any of the flags forces a forward, and so does the gateway role or a target
					// that is not this server. A missing target leaves nowhere to forward, so the
					// request falls back to local handling.
					if(info == null){
						MCLFilter.executeBeforeRequest(request, response);
						filterChain.doFilter(request, response);
						return;
					}
					
					// The returns after this call and after the resource branches mean that only
					// the pass-through paths reach the filter chain.
					forwardToServer(info, contextPath, pathURI, isGateway, request, httpResponse, server);

					return;

				}
				
				//静态资源补偿机制
				if(pathURI.indexOf("/assets/std/") > 0 || pathURI.indexOf("/assets/necp/") > 0 || pathURI.indexOf("/assets/components/") > 0 || 
						pathURI.indexOf("/scripts/ecp.starter.js") > 0 || pathURI.indexOf("/themes/style.css") > 0){
					
					// Asset markers found after position 0 mean that a VIP prefix precedes them.
					// For non-servlet requests, the first local VIP that prefixes the path is
					// stripped, the context path is ensured, and the file is streamed locally.
					// When no VIP matches, the request falls through to the chain below.
					if(!RouteHelper.isServletRequest(httpRequest)){
						for(String localVipAddress : VIP_ADDRESS){
							if(pathURI.startsWith(localVipAddress + "/")){
								int vipAddressLen = localVipAddress.length();
								String redirectUrl = pathURI.substring(vipAddressLen);
								if(!redirectUrl.startsWith(contextPath)){
									redirectUrl = contextPath + redirectUrl;
								}
								resourceRedirect(request, response, redirectUrl);
								return;
							}
						}
					}else{
						MCLFilter.executeBeforeRequest(request, response);
						filterChain.doFilter(request, response);
						return;
					}
				}
				
				// The default for everything not routed elsewhere is normal local handling.
				MCLFilter.executeBeforeRequest(request, response);
				filterChain.doFilter(request, response);
			} finally {
				// The cleanup, the after-handlers and the end-of-request hook all run on every
				// outcome inside the try. That includes early returns and exceptions, and the
				// resource and forward branches that never called executeBeforeRequest.
				TokenHolder.INSTANCE.clearToken();
				TraceHolder.INSTANCE.clearPid();
				TokenHolder.INSTANCE.clearClientIP();
				TokenHolder.INSTANCE.cleanOrgCode();
				
				//支持IProxyFilterRoundHandler的后置处理逻辑
				doHandlerAfter(request, response, filterChain);
				MCLFilter.executeEndRequest(httpRequest, httpResponse);
			}

		}else{//满足所有条件，处理后面过滤器
		    // With no Server selected, no holders are set and no round handlers run.
		    MCLFilter.executeBeforeRequest(request, response);
			filterChain.doFilter(request, response);
		}	
	}

	// memory is the matching VIP, so it is cut from the path start. For example,
	// "/a/mapp/b/memorylog/x.html" becomes contextPath + "/memorylog/x.html". A blank token falls
	// back to "ecp.mapp", and the joiner is "&" only when "?" appears after position 0.
	private void redirectMemoryLogResource(String contextPath, String pathURI, String memory, ServletRequest request, ServletResponse response) throws IOException {
		//获取资源的路径
		pathURI = pathURI.substring(memory.length());
		pathURI = contextPath + pathURI;
		String token = TokenHolder.INSTANCE.getToken();
		if(token == null || token.trim().length() == 0){
			token = "ecp.mapp";
		}
		//传递token改为ecp_token
		int index = pathURI.indexOf("?");
		if(index > 0){
			pathURI = pathURI + "&ecp_token=" + token + "&client_ip=" + TokenHolder.INSTANCE.getClientIP();
		}else{
			pathURI = pathURI + "?ecp_token=" + token + "&client_ip=" + TokenHolder.INSTANCE.getClientIP();
		}
		
		//资源重定向
		resourceRedirect(request, response, pathURI);
	}

	private void forwardToServer(ServerInfo info, String contextPath, String pathURI, boolean isGateway, ServletRequest request,
			HttpServletResponse httpResponse, Server server) throws IOException {
		ResponseHandler responseHandler = null;
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		String url = null;
		String ipAddress = null;
		try {
			// 建立请求
			ipAddress = info.getIpAddress();
			int port = info.getPort();
			url = request.getScheme()+"://"+ipAddress+":"+port;

			contextPath = info.getContextPath();
			//修改为兼容所有子服务器
			if(!httpRequest.getContextPath().equals(info.getContextPath())){
				contextPath = info.getContextPath();
			}
			// A trailing slash is trimmed so the join has no double slash: "/app/" becomes "/app",
			// and "/" becomes "".
			if(contextPath != null && contextPath.length() > 0){
				if(contextPath.endsWith("/")){
					contextPath = contextPath.substring(0, contextPath.length() - 1);
				}
			}
			
			//js文件路径处理
			String referer = httpRequest.getHeader("Referer");
			// When the Referer is not a GRM page, the leading "/grm" (4 characters) is dropped
			// from script paths. Shared std and necp assets keep it.
			if(referer != null && referer.indexOf("/grm/") < 0){
				if(pathURI.startsWith("/grm/") && pathURI.indexOf(".js") != -1 && pathURI.indexOf("/assets/std/") < 0 && pathURI.indexOf("/assets/necp/") < 0){
					//去掉/grm路径
					pathURI = pathURI.substring(4);
				}
			}
			
			url = url + contextPath + pathURI;
			
			if(log.isDebugEnabled()){
				log.debug("Connecting to " + url + " microservice address --> " + ipAddress);
			}

			// 远程服务调用,直接跳转
			if(pathURI.contains("/webcore/remoteService")){
				// Remote-service calls skip preExecute, postExecute and the response handlers
				// entirely; remoteServiceRedirect writes the response itself.
				remoteServiceRedirect(request,httpResponse, pathURI,url);
				return;
			}else{
				// Every other forward has the response flagged for the target URL before the
				// request is sent.
				HttpURLConnectionUtil.setResponseDsFlag(httpResponse, url);
			}
			
			// 原样转发到其他服务器
			httpRequest = server.preExecute(httpRequest);
			
			// The attribute is turned into a mapp.gateway request header by executeRequest, so the
			// receiving side does not route it to the gateway again.
			if (isGateway || VIP_ADDRESS.contains(MAPP_GATEWAY_VALUE)){
				// 标记为gate
				httpRequest.setAttribute("mapp.gateway", true);
			}
			// On the Hystrix path a null handler means no usable upstream result, which becomes
			// 502 if nothing has been written yet.
			if(isHystrix){
				responseHandler = HystrixUtil.executeRequest(httpRequest, url, info, httpClient);
				if (responseHandler != null) {
					// 本地地址转换
					httpResponse = server.postExecute(httpResponse);
					// 返回数据
					responseHandler.process(httpResponse);
				} else if (!httpResponse.isCommitted()) {
					httpResponse.sendError(HttpServletResponse.SC_BAD_GATEWAY);
				}
			}else{
				// HttpClient is the default route. isUseHttpClient moves listed paths and large
				// bodies onto HttpURLConnection.
				if (isUseHttpClient(pathURI, httpRequest)) {
					responseHandler = executeRequest(httpRequest,httpResponse, url, info);
					// 本地地址转换
					httpResponse = server.postExecute(httpResponse);
					// 返回数据
					responseHandler.process(httpResponse);
				}else{
					if(log.isInfoEnabled()){
						log.info("在ProxyFilter中HttpURLConnection方式转发请求:" +url);
					}
					HttpURLConnectionUtil.processAndReturn(httpRequest, httpResponse, info, url, 1, true);
				}
			}
		} catch (Throwable e) {
			// A status of 400 or more already set on the response is kept. executeRequest sets the
			// upstream status before throwing on codes of 416 and above, so that code reaches the
			// client; otherwise the client gets 502.
			if (log.isErrorEnabled()) {
				log.error("Connecting to " + url + " not found --> " + ipAddress,e);
			}
			if (!httpResponse.isCommitted()) {
				httpResponse.sendError(httpResponse.getStatus() >= 400 ? httpResponse.getStatus() : HttpServletResponse.SC_BAD_GATEWAY);
			}
		} finally {
			// The handler is closed on success and on failure, which releases its upstream
			// resources.
			if (responseHandler != null) {
				responseHandler.close();
			}
		}
	}

	// Returns the first OSGI string found anywhere in the path, or null. HashSet iteration order
	// is unspecified, so when strings overlap, which one wins is not fixed.
	private String getOsgiString(String pathURI){
		//判断页面上传递的过来的参数值
		String assets = null;
		for(String s : OSGI_STRING){
			if(pathURI.indexOf(s) != -1){
				assets = s;
				break;
			}
		}
		return assets;
	}
	
	// Returns the VIP itself, not the "/memorylog/" string, when vip + "/memorylog/" occurs in the
	// path. redirectMemoryLogResource then strips exactly that VIP.
	private String getMemoryString(String pathURI){
		//判断页面上传递的过来的参数值
		String vip = null;
		for(String s : VIP_ADDRESS){
			String memory = s + "/memorylog/";
			if(pathURI.indexOf(memory) != -1){
				vip = s;
				break;
			}
		}
		return vip;
	}
	
	// The key is the text between the last "/mapp/" and "_dc.", with slashes turned into
	// underscores. For example, "/a/mapp/b/page/x_dc.html" gives "b_page_x". The page is then
	// fetched from the config service with tenantid=dcpage, and null comes back when that service
	// is not registered or the path has no "/mapp/".
	private String getDynamicPage(String pathURI){
		//1.先获取配置服务器请求是否成功
		ServerInfo configServer = Mapp.INSTANCE.getServerInfo("/ecp/mapp/config", ConfigClient.getGrayConfig("/ecp/mapp/config"), TokenHolder.INSTANCE.getOrgCode());
		if(configServer == null){
			return null;
		}
		
		//2.获取动态页面的key值
		int begin = pathURI.lastIndexOf("/mapp/");
		if(begin == -1)
			return null;
		begin = begin + "/mapp/".length();
		int end = pathURI.indexOf("_dc.");
		String key = pathURI.substring(begin, end).replaceAll("/", "_");
		
		//3.从配置服务中获取配置的动态页面
		//3.1完善url的get请求全路径
		StringBuilder sb = new StringBuilder("/ecp/mapp/config");
		sb.append("/get?").append("tenantid").append("=").append("dcpage").append("&");//租户信息
		sb.append("key").append("=").append(key);
		//3.2获取动态页面路径
		return MappClient.INSTANCE.doGet(sb.toString());
	}
	
	/**
	 * 资源文件重定向
	 * @param request
	 * @param response
	 * @param resourcePath
	 * @throws IOException
	 */
	private void resourceRedirect(ServletRequest request, ServletResponse response, String resourcePath) throws IOException{
		// The resource is looked up in the web application first: the context prefix and query are
		// stripped from the path. Only when that lookup fails is the full path fetched over HTTP
		// from this host's own IP and configured port.
		InputStream is = null;
		
		HttpServletResponse resp = (HttpServletResponse)response;
		HttpServletRequest req = (HttpServletRequest)request;
		URL url = null;
		String uri = resourcePath;
		String contextPath = req.getContextPath();
		String newUri;
		// For a non-root context the path is assumed to start with the context path, whose length
		// is cut off.
		if("/".equals(contextPath)){
			newUri = uri;
		}else{
			newUri = uri.substring(req.getContextPath().length());
		}
		url = servletContext.getResource(getUrlWithoutQueryString(newUri));
		if(url == null){
			String serverhost;
			String httpsPort = ServerProps.getProperty("server.httpsPort");
			// HTTPS is used when server.httpsPort has more than one character after trimming;
			// otherwise the plain server.port is used.
			if(httpsPort != null && httpsPort.trim().length() > 1){
				serverhost = "https://" + AddressUtil.getHostIP() + ":" + httpsPort;
			}else{
				serverhost = "http://" + AddressUtil.getHostIP() + ":" + ServerProps.getProperty(SERVER_PORT);
			}
			url = new URL(serverhost + uri);
		}
		
		URLConnection connection = url.openConnection();
		connection.setRequestProperty("ecp_token", TokenHolder.INSTANCE.getToken());
		String  referStr = req.getHeader("Referer");
		if (StringUtils.isNotEmpty(referStr)) {
		    connection.setRequestProperty("Referer", referStr);
		}
			
		connection.connect();
		long lastModified = connection.getLastModified();
		int contentLength = connection.getContentLength();

		
		//设置缓存时间
		int i = resourcePath.lastIndexOf(".");
		// The extension is taken after the last dot anywhere in the path, including the query. A
		// dot at position 0 or no dot means no cache headers.
		if(i > 0){
			String type = resourcePath.substring(i + 1);
			if(!EXCLUDE_CACHE.contains(type.toLowerCase())){
				setCache(resp);
			}
		}
		
		//验证是否缓存
		String etag = null;
		if (lastModified != -1 && contentLength != -1) {
		    // A weak tag built from size and modification time: 5000 bytes modified at 123456 ms
		    // gives W/"5000-123456". No tag is made if either value is unknown (-1).
		    etag =  "W/\"" + contentLength + "-" + lastModified + "\"";
		}
		
		String ifNoneMatch = req.getHeader("If-None-Match");
		if (ifNoneMatch != null && etag != null) {
		    // A substring search, so a client header listing several tags still matches.
		    int start = ifNoneMatch.indexOf(etag);
		    if (start != -1) {
		        resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
		    }
		}
		
		long ifModifiedSince = req.getDateHeader("If-Modified-Since");
		// HTTP dates have whole-second precision, hence the 999 ms tolerance. A resource modified
		// at 10500 ms against a header of 10000 ms passes, because 10500 <= 10999, and gets 304.
		if (ifModifiedSince > -1 && lastModified > 0 && lastModified <= (ifModifiedSince + 999)) {
		    resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
		}

		//设置长度
		if (contentLength != -1) {
		    resp.setContentLength(contentLength);
		}

		    //设置ContentType
		response.setContentType(mimeMappings.getByUri(uri));

		//设置lastModified和Etag
		if (lastModified > 0) {
			resp.setDateHeader("Last-Modified", lastModified);
		}
		
		if (etag != null) {
		    resp.setHeader("ETag", etag);
		}
		
		try {
		    is = connection.getInputStream();
		    OutputStream os = resp.getOutputStream();
		    byte[] buffer = new byte[8192];
		    int bytesRead = is.read(buffer);
		    int writtenContentLength = 0;
		    while (bytesRead != -1) {
		        os.write(buffer, 0, bytesRead);
		        writtenContentLength += bytesRead;
		        bytesRead = is.read(buffer);
		    }
		    
		    //如果头没有设置长度或数据长度与实际不相等，设置实际长度
		    if (contentLength == -1 || contentLength != writtenContentLength) {
		        // A length reported by the connection can differ from what was copied, so the
		        // bytes actually written win.
		        resp.setContentLength(writtenContentLength);
		    }
		} finally {
		    if (is != null) {
		        is.close();
		    }
		}		
	}
	
	// Only a "?" after position 0 is treated as the query start, so a path beginning with "?" is
	// returned whole.
	private String getUrlWithoutQueryString(String url) {
	    String delimiter = "?";
	    if (url.indexOf("?") > 0) {
	    	return url.substring(0, url.indexOf("?"));
	    } else {
	    	return url;
	    }
	}

	// Rebuilds a URL-encoded POST body with ecp_token (default "ecp.mapp"), name and optional
	// params. A missing name is sent as the text "null" because of String.valueOf. The upstream
	// status, content type and RESULT_TYPE and ERROR_CODE headers are copied, then the body is
	// streamed back.
	private void remoteServiceRedirect(ServletRequest request, HttpServletResponse httpResponse, String pathURI, String url) throws IOException {
		HttpURLConnection urlConnection;
		InputStream in = null;
		OutputStream os = null;
		StringBuilder paramsBuilder = new StringBuilder();
		try {
			//重定向到新的url路径上面去
			//q.拦截ecp_token
			String token = request.getParameter("ecp_token");
			if(token == null || token.trim().length() == 0){
				token = "ecp.mapp";
			}
			paramsBuilder.append("ecp_token").append("=").append(URLEncoder.encode(token, DEFUALT_ENCODER));
			//q.拦截name参数
			paramsBuilder.append("&").append("name").append("=").append(URLEncoder.encode(String.valueOf(request.getParameter("name")), DEFUALT_ENCODER));
			//q.拦截params参数
			String params = request.getParameter("params");
			if(params != null && params.trim().length() > 0){
				paramsBuilder.append("&").append("params").append("=").append(URLEncoder.encode(params, DEFUALT_ENCODER));
			}
			try {
				// The JDK's internal HTTP connection class is built reflectively with (URL, null).
				// A missing class or any runtime failure falls back to the standard
				// openConnection.
				Class<?> clazz = ClassLoader.getSystemClassLoader().loadClass("sun.net.www.protocol.http.HttpURLConnection");
				URL u = new URL(url);
				Constructor<?> constructor = ClassUtil.findConstructor(clazz, new Object[]{u, null});
				urlConnection = (HttpURLConnection) BeanUtils.instantiateClass(constructor, new Object[]{u, null});
			} catch (ClassNotFoundException | RuntimeException ex) { // JDK 17: the sun.net class is not open (InaccessibleObjectException)
				urlConnection = (HttpURLConnection) new URL(url).openConnection();
			}
			
			//2.设置http的请求参数
			urlConnection.setRequestProperty("Accept-Charset", DEFUALT_ENCODER);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + DEFUALT_ENCODER);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			
			//3.输入流写进去
			byte[] bypes = paramsBuilder.toString().getBytes(DEFUALT_ENCODER);
			OutputStream requestOs = urlConnection.getOutputStream();
			requestOs.write(bypes);// 输入参数
			requestOs.flush();
			requestOs.close();
			
			//4.http数据返回
			HttpURLConnection httpConn = urlConnection;
			//获取服务器响应代码
			int statusCode = httpConn.getResponseCode();
			//设置ContentType、获取ContentType
			httpResponse.setContentType(httpConn.getContentType());
			//编码输出
			httpResponse.setCharacterEncoding(DEFUALT_ENCODER);
			String resultType = httpConn.getHeaderField("RESULT_TYPE");
			httpResponse.setHeader("RESULT_TYPE", resultType);
			//错误码
			String errorCode = httpConn.getHeaderField("ERROR_CODE");
			httpResponse.setHeader("ERROR_CODE", errorCode);
			httpResponse.setStatus(statusCode);
			//获取输出输入
			in = statusCode ==HttpURLConnection.HTTP_OK? httpConn.getInputStream() : httpConn.getErrorStream();
			if(in != null){
				int contentLength = httpConn.getContentLength();
				//返回给页面输出流
				os = httpResponse.getOutputStream();
				 byte[] buffer = new byte[8192];
				 int bytesRead = in.read(buffer);
				 int writtenContentLength = 0;
				 while (bytesRead != -1) {
					 os.write(buffer, 0, bytesRead);
					 writtenContentLength += bytesRead;
					 bytesRead = in.read(buffer);
				 }

				 //如果头没有设置长度或数据长度与实际不相等，设置实际长度
				 if (contentLength == -1 || contentLength != writtenContentLength) {
					 httpResponse.setContentLength(writtenContentLength);
				 }
			}
			
			// Flushing commits the status and headers, so a later failure cannot send an error
			// page.
			httpResponse.flushBuffer();
		} catch (Throwable e) {
			if(log.isErrorEnabled()){
				log.error("remoteServiceRedirect exception:" + e.getMessage());
			}
			if (!httpResponse.isCommitted()) {
				httpResponse.sendError(HttpServletResponse.SC_BAD_GATEWAY);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * 获取要请求的微服务信息
	 * @param pathURI
	 * @param httpRequest
	 * @return
	 */
	private ServerInfo getServerInfo(String pathURI, HttpServletRequest httpRequest) {
		// The login page, the root and blank paths never resolve to a remote service.
		if (pathURI.equals("/login") || pathURI.equals("/") || pathURI.trim().length() == 0) {
			return null;
		}
		
		Mapp mapp = Mapp.INSTANCE;
		if(!monolithInited){
			String referer = httpRequest.getHeader("Referer");
			if(referer != null && "true".equals(httpRequest.getHeader("monolith"))){
				int index = referer.indexOf("://");
				String str = referer.substring(index + 3);
				index = str.indexOf("/");
				String address = str.substring(0, index);
				if(address.indexOf(":") != -1){
					String[] ipPort = address.split(":");
					if(System.getProperty("mapp.monolith.ip") == null || System.getProperty("mapp.monolith.port") == null){
						System.setProperty("mapp.monolith.ip", ipPort[0]);
						System.setProperty("mapp.monolith.port", ipPort[1]);
						monolithInited = true;
					}
				}else{
					if(System.getProperty("mapp.monolith.address") == null){
						System.setProperty("mapp.monolith.address", address);
						monolithInited = true;
					}
				}
			}
		}
		String vipAddress = getVipAddress(pathURI);
		String referer = httpRequest.getHeader("Referer");
		// When the path names no VIP, a Referer VIP that is not one of this server's own decides
		// the target. This lets a foreign page's relative assets load from its own service.
		if(vipAddress == null && referer != null){
			String vipaddress = getVipAddress(referer);
			if(!VIP_ADDRESS.isEmpty() && vipaddress != null && !VIP_ADDRESS.contains(vipaddress)){
				//该请求可能是组件独有的,例如mlist的css和js
				boolean flag = pathURI.indexOf("/scripts/ecp.starter.js") != -1  || pathURI.indexOf("/themes/style.css") != -1;
				if(flag){
					return Mapp.INSTANCE.getServerInfo(vipaddress, ConfigClient.getGrayConfig(vipaddress), TokenHolder.INSTANCE.getOrgCode());
				}
				//如果是grm通用的资源文件,则按请求走
				boolean isGrmCommonAsset = pathURI.indexOf("/assets/necp/") != -1  || pathURI.indexOf("/assets/std/") != -1;
				// Shared std and necp assets requested from a foreign page resolve to null, and so
				// are served locally, unless this server is the gateway.
				if(isGrmCommonAsset && !VIP_ADDRESS.contains(MAPP_GATEWAY_VALUE)){
					if(getVipAddress(pathURI) == null){
						return null;
					}
				}
				return Mapp.INSTANCE.getServerInfo(vipaddress, ConfigClient.getGrayConfig(vipaddress), TokenHolder.INSTANCE.getOrgCode());
			}
		}
		
		if (vipAddress == null) {
			return null;
		}
		return mapp.getServerInfo(vipAddress, ConfigClient.getGrayConfig(vipAddress), TokenHolder.INSTANCE.getOrgCode());
	}

	/**
	 * 1.从url中获取要调用的微服务
	 * 2.url中包含/mapp/规则,既采用获取mapp前的微服务
	 * 3.不包含/mapp/规则,既采用url中的参数:m_vipaddress的值作为要访问的服务
	 * @param url
	 * @return
	 */
	protected String getVipAddress(String url) {
		// Takes the path segment just before "/mapp/" and the one just after it. For example,
		// "/ctx/a/mapp/b/p.html?x=1" gives "/a/mapp/b". null comes back if either segment has no
		// surrounding slash. Without "/mapp/", the value of m_vipaddress up to the next "&" is
		// used, as in "?m_vipaddress=/a/mapp/b&y=2".
		String vipAddress = null;
		String uri = url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url;
		int index = uri.indexOf("/mapp/");
		if (index > -1) {
			String s1 = uri.substring(0, index);
			int i = s1.lastIndexOf("/");
			if (i == -1)
				return null;
			s1 = s1.substring(i);
			String s2 = uri.substring(index + "/mapp/".length(), uri.length());
			i = s2.indexOf("/");
			if (i == -1)
				return null;
			s2 = s2.substring(0, i);
			vipAddress = s1 + "/mapp/" + s2;
		} else {
			int paramIndex = url.indexOf("m_vipaddress=");
			if (paramIndex > 0) {
				vipAddress = url.substring(paramIndex + "m_vipaddress=".length());
				int otherParIndex = vipAddress.indexOf("&");
				if(otherParIndex!=-1){
					vipAddress=vipAddress.substring(0,otherParIndex);
				}
			}
		}
		return vipAddress;
	}

	/**
	 * 判断grm高层和低层之间的请求是否是本地服务器的请求
	 * 
	 * @param pathURI
	 * @param httpRequest
	 * @return
	 */
	private boolean isSelfVip(String pathURI, HttpServletRequest httpRequest) {
		//如果当前请求的url中的contextPath为资源请求的品牌,则进行本地请求，不进行服务端请求
		if(pathURI != null){
			// A path carrying one of this server's own VIPs is always local.
			String refererVipAddress = getVipAddress(pathURI);
			if(refererVipAddress != null && VIP_ADDRESS.contains(refererVipAddress)){
				return true;
			}
		}
		
		// For asset paths, a foreign VIP in the path means remote. Otherwise the asset is local
		// only when the Referer page belongs to this server.
		if(pathURI.indexOf("/assets/std/") > -1 || pathURI.indexOf("/assets/necp/") > -1 || pathURI.indexOf("/assets/components/") > -1 || 
				pathURI.indexOf("/scripts/ecp.starter.js") > -1 || pathURI.indexOf("/themes/style.css") > -1){
			String currentVipAddress = getVipAddress(pathURI);
			if(currentVipAddress != null && !VIP_ADDRESS.contains(currentVipAddress)){
				return false;
			}

			//如果当前品牌在本地服务器上，则进行本地供需，
			//否则去其它grm加载
			String referer = httpRequest.getHeader("Referer");
			if (referer != null) {
				String vipaddress = getVipAddress(referer);
				if(vipaddress != null && VIP_ADDRESS.contains(vipaddress)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断服务是否属于自己, 需要转发到远程服务器获取
	 * 
	 * @param pathURI
	 * @param info
	 * @param httpRequest
	 * @return
	 */
	private boolean isSelfResource(String pathURI, ServerInfo info, HttpServletRequest httpRequest) {
		//如果当前请求的url中的contextPath为资源请求的品牌,则进行本地请求，不进行服务端请求
		if(pathURI != null){
			// A path naming one of this server's VIPs is local even when a target was resolved.
			String refererVipAddress = getVipAddress(pathURI);
			if(refererVipAddress != null && VIP_ADDRESS.contains(refererVipAddress)){
				return true;
			}
		}
		
		//查找不到资源，进行本地方式的访问
		if (info == null) {
			// A null target means the service is not registered, so the request is served locally.
			if (log.isDebugEnabled()) {
				log.debug("资源路径没有在eureka服务器注册，将访问本地的资源: " + getURI(httpRequest));
			}
			return true;
		}
		String host = httpRequest.getRemoteAddr();
		int localPort = httpRequest.getLocalPort();
		String selftAddress = host + ":" + localPort;
		String ipAddress = info.getIpAddress();
		int port = info.getPort();
		// The target is this server only when its IP is local and the port and the normalised
		// context path both match this request.
		if (AddressUtil.isSelfIP(ipAddress) && httpRequest.getLocalPort() == port && euqalsContextPath(info.getContextPath(), httpRequest.getContextPath())) {
			if (log.isDebugEnabled()) {
				log.debug("当前服务器与资源注册的服务器一样，不进行反向代理了，直接访问本地资源;address" + selftAddress);
			}
			return true;
		}
		
		return false;
	}

	// null, blank and "." all count as the root "/", so "" and "/" compare equal while "/app" and
	// "/app/" do not.
	private boolean euqalsContextPath(String contextPath, String reqContextPath) {
		String lftContextPath = contextPath;
		String rgtContextPath = reqContextPath;
		if (contextPath == null || "".equals(contextPath.trim()) || ".".equals(contextPath)) {
			lftContextPath = "/";
		}
		
		if (reqContextPath == null || "".equals(reqContextPath.trim()) || ".".equals(reqContextPath)) {
			rgtContextPath = "/";
		}
		
		return lftContextPath.equals(rgtContextPath);
	}

	// If stripping the context path fails, the servlet path is used instead. Square brackets in
	// the query are percent-encoded to %5B and %5D so the forwarded URL stays valid.
	private String getURI(HttpServletRequest httpRequest) {
		String contextPath = httpRequest.getContextPath();
		String uri = "";
		try {
			uri = httpRequest.getRequestURI().substring(contextPath.length());
		} catch (Exception e) {
			uri = httpRequest.getServletPath();
		}
		String queryString = httpRequest.getQueryString();
		if (queryString != null && queryString.trim().length() > 0) {
			if(queryString.contains("[") && queryString.contains("]")){
				uri = uri + "?"+ queryString.replaceAll("\\[", "%5B").replaceAll("\\]", "%5D");
			}else{
				uri = uri + "?" + queryString;
			}
		}
		return uri;
	}

	// Each attempt executes the method without following redirects and records its duration or
	// failure with the load balancer. Statuses of 416 and above count as failures and are retried.
	// After the attempts run out, the recovery callback records a failure and the last status is
	// checked.
	private ResponseHandler executeRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String url, final ServerInfo serverInfo) throws Exception {
		RequestHandler requestHandler = RequestHandlerFactory.createRequestMethod(httpRequest.getMethod());
		final HttpMethod method = requestHandler.process(httpRequest, url);
		method.setFollowRedirects(false);
		
		if(httpRequest.getAttribute("mapp.gateway") != null){
			method.addRequestHeader("mapp.gateway", "true");
		}
		
		method.addRequestHeader("mapp.standAlone","true");
		if(MappConst.isDevelopMode()&&TraceHolder.INSTANCE.getMappVIP()!=null&&TraceHolder.INSTANCE.getMappVIP().indexOf("@")>0){
			method.addRequestHeader("mappVip", TraceHolder.INSTANCE.getMappVIP());
		}
		// An aborted method is not executed and is handed straight to the response handler
		// factory.
		if (!((HttpMethodBase) method).isAborted()) {
			long requestTime = -1;
			try {
				RetryTemplate template = new RetryTemplate();
				SimpleRetryPolicy policy = new SimpleRetryPolicy();
				// The default of 2 is the total number of attempts, meaning one retry. A
				// non-numeric filter.client.retrytime throws inside this try and is handled like a
				// failed request.
				int retryTime = 2;
				if(RETRY_TIME != null){
					retryTime = Integer.parseInt(RETRY_TIME);
				}
				policy.setMaxAttempts(retryTime);//设置重试次数
				template.setRetryPolicy(policy);
				requestTime = template.execute(new RetryCallback<Long, Exception>() {
					public Long doWithRetry(RetryContext context) throws Exception {
						try {
							long start = System.currentTimeMillis();
							method.getParams().setParameter("http.protocol.element-charset", "UTF-8");
							httpClient.executeMethod(method);
							long end = System.currentTimeMillis();
							long time = end-start;
							// The threshold means 400 to 415 count as success and are not retried.
							// For example, 404 is recorded as success and 500 as a failure.
							if (method.getStatusCode() >= 416) {
								MappLoadBalanceService.recordRequestResult(serverInfo, false, time);
								throw new Exception("Status code " + method.getStatusCode()+ " from server");
							}else{
								MappLoadBalanceService.recordRequestResult(serverInfo, true, time);
							}
							return time;
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}
					}
				}, new RecoveryCallback<Long>() {
					public Long recover(RetryContext context) throws Exception {
						MappLoadBalanceService.recordRequestResult(serverInfo, false, -1l);
						return -1l;
					}
				});
				
				// If the final status is still an error, the upstream headers are copied except
				// framing ones, which the container sets for the outgoing body. The status is also
				// copied, and the exception carries the Allow methods for the caller.
				if (method.getStatusCode() >= 416) {
					Header[] headers = method.getResponseHeaders();
					for (int i = 0; i < headers.length; i++) {
						Header header = headers[i];
						String name = header.getName();
						boolean contentLength = name.equalsIgnoreCase("content-length");
						boolean connection = name.equalsIgnoreCase("connection");
						boolean transferEncoding = name.equalsIgnoreCase("transfer-encoding");
						if (!contentLength && !connection && !transferEncoding) {
							httpResponse.addHeader(name, header.getValue());
						}
					}
					httpResponse.setStatus(method.getStatusCode());
					Header allow = method.getResponseHeader("allow");
					String value = allow != null ? allow.getValue()
							: method.getStatusText();
					throw new MethodNotAllowedException("Status code "
							+ method.getStatusCode() + " from server",
							AllowedMethodHandler.processAllowHeader(value));
				}
			} catch (Exception e) {
				// Any failure here records another load-balancer failure and releases and aborts
				// the connection before rethrowing, so forwardToServer can answer with an error.
				MappLoadBalanceService.recordRequestResult(serverInfo, false, requestTime);
				log.error("executeMethod error", e);
				method.releaseConnection();
				method.abort();
				throw e;
			}
		}
		return ResponseHandlerFactory.createResponseHandler(method);
	}

	
	// Sets up the shared HttpClient pool, whose limits and timeouts can be overridden by
	// ServerProps. It also builds the ServerChain and loads the VIP, gateway and HttpURLConnection
	// route settings. A non-numeric override makes parseInt throw out of init.
	public void init(FilterConfig filterConfig) throws ServletException {
		mimeMappings = MimeMappings.getStandardMimeMappings();
		// 转发服务设置可以接受的方法
		AllowedMethodHandler.setAllowedMethods("OPTIONS,GET,HEAD,POST,PUT,DELETE,TRACE");
		// http客户端连接管理器多线程管理连接。
		MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
		// httpClient http连接参数
		HttpConnectionManagerParams params = new HttpConnectionManagerParams();
		
		//设置默认初始化的连接超时时间
		int connenctionTimeout = 5000;
		String conectionTimeout = ServerProps.getProperty("filter.client.timeout");
		if(conectionTimeout != null){
			connenctionTimeout = Integer.parseInt(conectionTimeout);
		}
		// Connect timeout in ms, 5000 by default unless filter.client.timeout is set.
		params.setConnectionTimeout(connenctionTimeout);
		
		params.setSendBufferSize(8192);
		//设置默认的读取超时时间
		params.setSoTimeout(60 * 60 * 1000);
		
		//初始化maxtotal
		int maxTotal = 1000;
		String maxtotal = ServerProps.getProperty("filter.client.maxtotal");
		if(maxtotal != null){
			maxTotal = Integer.parseInt(maxtotal);
		}
		//设置最大连接总数
		params.setMaxTotalConnections(maxTotal);
		//设置每个主机的最大连接数
		params.setDefaultMaxConnectionsPerHost(maxTotal);
		// Stale checking tests pooled connections before reuse, so dead upstream sockets are not
		// handed out.
		params.setStaleCheckingEnabled(true);
		manager.setParams(params);
		
		//设置从连接池拿取链接的超时时间
		int connectionManagerTimeout = 8000;
		String managertimeout = ServerProps.getProperty("filter.client.managertimeout");
		if(managertimeout != null){
			connectionManagerTimeout = Integer.parseInt(managertimeout);
		}

		// http客户端全局参数
		HttpClientParams httpClientParams = new HttpClientParams();
		// Waiting for a free pooled connection times out after 8000 ms unless
		// filter.client.managertimeout is set.
		httpClientParams.setConnectionManagerTimeout(connectionManagerTimeout);
		// 关闭httpClient自身的重试，重试由RetryTemplate处理
		httpClientParams.setParameter("http.method.retry-handler",new DefaultHttpMethodRetryHandler(0, false));
		// http客户端
		httpClient = new HttpClient(manager);
		// 客户端连接参数
		httpClient.setParams(httpClientParams);
		// 无需处理和遵从 HTTP 1.1 规范中请求头 Expect 的约定，直接发送整个请求报文
       httpClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);  
       // Cookies are ignored so that the single shared client does not carry one user's cookies
       // into another user's requests.
       httpClient.getParams().setCookiePolicy("ignoreCookies");
		// 默认路径
		BaseServer server = new BaseServer();
		// 映射路径
		server.setPath("/");
		// The loopback name is used both for the BaseServer domain and for LOCALHOST.
		String domainName = "127.0.0.1";
		server.setDomainName(domainName);
		// 是否转换页面中路径到本机
		server.setIsRewriting("true");
		// 请求路由服务器
		DirectoryRule rule = new DirectoryRule();
		// 配置转发路径
		rule.setDirectory("/");
		server.setRule(rule);

		List<Server> serverContainers = new ArrayList<Server>();
		serverContainers.add(server);
		this.servletContext = filterConfig.getServletContext();
		serverChain = new ServerChain(serverContainers);
		
		String vipAddress = null;
		if(MappConfigUtil.isSpringbootStart()){
			vipAddress = ServerProps.getProperty("server.vipaddress");
		}else{
			vipAddress = MappConfigUtil.getProperty("server.vipaddress");
		}
		if(vipAddress != null && vipAddress.trim().length() > 0){
			String[] vips = vipAddress.split(",");
			for(String vip : vips){
				VIP_ADDRESS.add(vip);
				// For example, vip "/a/mapp/b" adds "/grm/a/mapp/b/assets/".
				OSGI_STRING.add("/grm" + vip + "/assets/");
			}
		}
		String httpsPort = ServerProps.getProperty("server.httpsPort");
		if(httpsPort != null && httpsPort.trim().length() > 1){
			LOCALHOST = "https://" + domainName + ":" + httpsPort;
		}else{
			LOCALHOST = "http://" + domainName + ":" + ServerProps.getProperty(SERVER_PORT);
		}
		MAPP_GATEWAY_VALUE = ServerProps.getProperty("mapp.gateway");
        MAPP_GATEWAY_FLAG = MAPP_GATEWAY_VALUE!=null && !MAPP_GATEWAY_VALUE.isEmpty();
        
        String urlList = System.getProperty(ECP_ROUTE_HTTPCONNECTION_SERVER_URLS);
        if(log.isInfoEnabled()){
        	log.info("初始化走HttpURLConnection的url列表参数"+ECP_ROUTE_HTTPCONNECTION_SERVER_URLS+"配置的值是："+urlList);
        }
        if(urlList != null && !"".equals(urlList)){
        	// Entries are compared with startsWith against the context-relative path, so they must
        	// begin with "/".
        	urlServerHttpURLConnectionRoute = urlList.split(",");
        }
	}
	
	private void setCache(HttpServletResponse resp) {
		if (RESOURCE_CACHE_TIME == null) {
			resp.setHeader("Cache-Control", "max-age=21600");
		} else if(RESOURCE_CACHE_TIME.equals("-1")){
			 resp.setHeader("Pragma", "No-cache");
			 resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		}else{
			 resp.setHeader("Cache-Control", "max-age=" + RESOURCE_CACHE_TIME);
		}
	}


	// Shuts down the connection pool and drops the references. Afterwards doFilter only passes
	// requests down the chain unless a "proxyServer" attribute is present.
	public void destroy() {
		if (httpClient != null && httpClient.getHttpConnectionManager() instanceof MultiThreadedHttpConnectionManager) {
			((MultiThreadedHttpConnectionManager) httpClient.getHttpConnectionManager()).shutdown();
		}
		httpClient = null;
		serverChain = null;
		servletContext = null;
	}
	
	/**
	 * 路由模式,是HttpClient还是HttpURLConnetion
	 * 1. 服务定死的走
	 * 2.同时根据配制配制长度的标准来区分 
	 * 3. getContenLength 对应的是content-length值
	 * @param pathURI
	 * @param httpRequest
	 * @return
	 */
	private boolean isUseHttpClient(String pathURI, HttpServletRequest httpRequest) {
		// Returns false, which selects HttpURLConnection, when the path matches a configured
		// prefix. It also returns false when http.filter.router.flag is true and the
		// Content-Length is non-zero and at least http.filter.router.minsize (default 20000):
		// 25000 switches, 15000 does not. A non-numeric Content-Length throws.
		boolean flag = true;
		String configRouterFlag = ServerProps.getProperty("http.filter.router.flag", "false");
		String configLength = ServerProps.getProperty("http.filter.router.minsize", "20000");
		
		Map<String, String> headerMap = getAllHeaders(httpRequest);
		long length = 0;
		if(headerMap.containsKey("content-length")){
			String lengthStr = headerMap.get("content-length");
			if(!StringUtils.isBlank(lengthStr)){
				length = Long.valueOf(lengthStr);
			}
		}
		if(isInHttpURLConnectionRouteServerUrl(pathURI)){
			if(log.isInfoEnabled()){
				log.info("匹配到" + pathURI +"在地址是在地址清单上.");
			}
			flag = false;
		}
		if("true".equalsIgnoreCase(configRouterFlag) && length != 0 && length >= Long.valueOf(configLength)){
			if(log.isInfoEnabled()){
				log.info("匹配到" + pathURI +"的请求大小为:" + length + "大于 配置长度为：" + configLength);
			}
			flag = false;
		}
		
		return flag;
	}
	
	
	
	// Header names are lowercased and blank values dropped. Only the first value of a repeated
	// header is kept, and for names differing only in case the last one read wins.
	public static Map<String, String> getAllHeaders(HttpServletRequest request) {
		Enumeration<String> headers = request.getHeaderNames();
		Map<String, String> headerMap = new HashMap<String, String>();
		while (headers.hasMoreElements()) {
			String name = headers.nextElement();
			String value = request.getHeader(name);
			if (!StringUtils.isBlank(value))
				headerMap.put(name.toLowerCase(), value);
		}
		return headerMap;
	}
	
	// Prefix match against the configured list; an empty list never matches.
	private boolean isInHttpURLConnectionRouteServerUrl(String pathURI) {
		for (String route : urlServerHttpURLConnectionRoute) {
			if (pathURI.startsWith(route)) {
				return true;
			}
		}
		return false;
    }

	/**
	 * 清理vpd
	 */
	private void cleanVpd(){
		// The VPD utility is optional: if the class cannot be found, nothing happens. Any
		// reflective failure is printed and swallowed, so it never blocks the request.
		Class cls=null;
		try {
			cls=ClassUtil.getClass("com.syrotro.ecp.service.tool.VPDUtil");
			if(cls!=null){
				Method m=ClassUtil.getMethod(cls, "cleanVpd",new Class[]{});
				m.invoke(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Enabled implementations of the round-handler interface are discovered and disabled ones
	// removed. The field is left null when none remain, so the before and after loops return at
	// once.
	private static void loadRoundHandlers(){
		List<IProxyFilterRoundHandler> regHandlers = ClassUtil.findObjectByInterface(IProxyFilterRoundHandler.class);
		if(null == regHandlers || 0 == regHandlers.size())
		{
			roundHandlers = null;
			return;
		}
		
		Iterator<IProxyFilterRoundHandler> iterator = regHandlers.iterator();
		while(iterator.hasNext())
		{
			IProxyFilterRoundHandler handler = iterator.next();
			if(!handler.enabled())
			{
				iterator.remove();
			}
		}
		
		if(0 == regHandlers.size()) roundHandlers = null;
		else roundHandlers = regHandlers;
	}
	
	// Handlers run in list order. An exception here propagates out of doFilter's try, but the
	// after-handlers still run from its finally block.
	private void doHandlerBefore(ServletRequest request, ServletResponse response,
			FilterChain filterChain){
		if(null == roundHandlers) return;
		for(IProxyFilterRoundHandler handler : roundHandlers){
			handler.before(request, response, filterChain);
		}
	}
	
	// Called from doFilter's finally block after the holders are cleared, so handlers here no
	// longer see the token or trace id.
	private void doHandlerAfter(ServletRequest request, ServletResponse response,
			FilterChain filterChain){
		if(null == roundHandlers) return;
		for(IProxyFilterRoundHandler handler : roundHandlers){
			handler.after(request, response, filterChain);
		}
	}
}

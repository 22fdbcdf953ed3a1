/*
 * Authenticates requests before they reach the application's servlets. It checks a login context,
 * signed request headers, JSON web tokens or third-party tickets, and answers unauthenticated
 * requests with redirects, JSON notices, plain messages or 403 errors. init loads three classpath
 * URL lists into static sets shared by every instance: paths that skip login, servlet paths whose
 * requests must carry a "_tid" value, and paths that are blocked unless their query names a
 * skipped path. doFilter binds the caller's login, log and data context to the thread, runs
 * optional mode checks chosen by system properties, and stores a timeout flag as a request
 * attribute. It then hands off to checkLoginContext or processRestUrlAuthorization, and clears the
 * thread context in a finally block.
 */
package com.syrotro.ecp.mapp.login.filter;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.app.common.impl.util.JavaWebTokenUtil;
import com.syrotro.ecp.app.common.service.model.JWTValidateResult;
import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.internal.context.LoginContext;
import com.syrotro.ecp.core.framework.tool.DataContextUtil;
import com.syrotro.ecp.core.service.encrypt.util.CharacterCodingUtils;
import com.syrotro.ecp.core.web.login.LoginContextHolder;
import com.syrotro.ecp.framework.security.cons.CommonSecurityConst;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.mapp.common.domain.rep.RespResult.RespResult;
import com.syrotro.ecp.mapp.common.domain.rep.RespResult.ResultEnum;
import com.syrotro.ecp.mapp.common.service.crypto.util.EcpMD5EncryptEncryptUtil;
import com.syrotro.ecp.mapp.common.service.crypto.util.SignUtil;
import com.syrotro.ecp.mapp.common.service.util.LoginContextUtil;
import com.syrotro.ecp.mapp.login.util.InitUrlUtil;
import com.syrotro.ecp.mapp.login.util.IpUtil;
import com.syrotro.ecp.security.util.SecurityCheckUtil;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.IRedisService;
import com.syrotro.ecp.service.date.EcpDate;
import com.syrotro.ecp.service.log.LogContextHolder;
import com.syrotro.ecp.service.tool.ConvertUtil;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.service.tool.RedisUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.UuidUtil;
import com.syrotro.necp.core.service.mapp.MappService;
import com.syrotro.necp.core.service.tool.SpringUtil;
import com.syrotro.necp.umc.common.utils.UmcUrlUtil;
import com.syrotro.necp.umc.jadp.check.UmcPortalLoginJadpCheck;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户登录 过滤器
 */
@WebFilter(urlPatterns="/*")
public class LoginFilter implements Filter {
	
	private static final Logger logger = LoggerFactory.getLogger(LoginFilter.class);

	/**
	 * Classpath resource whose lines become excludePath entries; init reads every URL
	 * ResourceUtil.findResources returns for it and adds each line both raw and in its
	 * context-path form.
	 */
	private static final String NOT_FILTER_URL = "classpath*:/META-INF/ecp-login/nofiler.url.properties";
	
	/**
	 * Lines of this resource become checkServletPath entries, which isNeedCheckServlet matches as
	 * substrings to decide which service URLs must carry a "_tid" matching the token.
	 */
	private static final String FILTER_SERVLET = "classpath*:/META-INF/ecp-security/servletcheckurl.properties";
	
	/**
	 * Lines of this resource become blackPath entries, raw and in context-path form; a URL
	 * matching one is let through without login only when its query string names an excludePath
	 * entry (see isNotCheckUrl).
	 */
	private static final String FILTER_URL = "classpath*:/META-INF/ecp-login/filer.url.properties";
	
	/**
	 * Redirect target used by checkLoginContext when a request carries an umc_ac authorization
	 * code that fails checkAuthorizationCode.
	 */
	private static final String NECP_403_HTML = "/necp/mapp/4a/bsportal/necp_403.html";
	
	/**
	 * The umc_app header value is appended to this query; the returned data must contain "tybz"
	 * and "appCipher" for checkAuthorizationCode to continue.
	 */
	private static final String GETAPPDETAILURL = "/necp/mapp/4a/api/app/stand/query/v1/findAppInfoByAppId?appId=";
	
	/**
	 * Name of a system property; when it is non-blank, requests not let through earlier go to
	 * processRestUrlAuthorization, with the property value sent as the "from" adapter id, instead
	 * of checkLoginContext.
	 */
	public static final String THIRD_TOKEN_VALIDATE_GID 	= "THIRD_TOKEN_VALIDATE_GID";
	/**
	 * Redis field under CACHE_CLASSID whose value is a JSON map from token id to "millis_result",
	 * read and written by validateSecurityHyToken.
	 */
	private static final String CACHE_CLASSID_HY_STATE 		= "tokenPlatform_hy_state";
	/**
	 * Request header names used by checkLoginContext and checkAuthorizationCode: the authorization
	 * code itself, its millisecond timestamp and the calling app id.
	 */
	private static final String UMC_AC = "umc_ac";
	private static final String UMC_TM = "umc_tm";
	private static final String UMC_APP = "umc_app";
	/**
	 * Minimum age in milliseconds, three minutes, of a context's login date before
	 * synchronizeContext rewrites the stored context; see isNeedSynchronize.
	 */
	private static final long SYNCHRONIZETIME = 180000;
	/**
	 * Maximum age of the umc_tm timestamp in milliseconds; a code stamped 1,000,000,000 is refused
	 * once the clock reads more than 1,000,180,000.
	 */
	private static final Long LIMITAUTHORIZATIONCODETIME = 180000l;
	/**
	 * Redis class id shared by both token maps, the ticket map and the token check map.
	 */
	private static final String CACHE_CLASSID = "tokenPlatform";
	/**
	 * Redis field holding the JSON map from a third-party ticket to the ecp token issued for it,
	 * read by processRestUrlAuthorization and updated by validateThirdTicket.
	 */
	private static final String CACHE_CLASSID_SZHN_STATE = "tokenPlatform_szhn_state";
	/**
	 * Copy-on-write set because initLoginWhiteList adds to it during requests while other threads
	 * iterate it in isContainsUrl; it is used both for exact lookups and for substring matches.
	 */
	private static final Set<String> excludePath = new CopyOnWriteArraySet<String>();
	/**
	 * Filled in init and read by isNeedCheckServlet; a list, so entries loaded twice are kept
	 * twice.
	 */
	private static final List<String> checkServletPath = new ArrayList<String>();
	/**
	 * Filled in init and read by checkBlackList through isContainsUrl.
	 */
	private static final Set<String> blackPath = new HashSet<String>();
	/**
	 * Request parameter carrying a Base64 string of further "name=value&..." pairs; getTid decodes
	 * it through decodeParamer, and doWithLoginContext leaves it out when rebuilding a page URL.
	 */
	private static final String KEY_PARAMETERCOMPRESSION = "_d";
	private static final String TID = "_tid";
	/**
	 * Header value and error text of each 403 sent by checkCookieAttack; checkResourceFilter also
	 * returns it when its remote call throws, which makes the page count as denied.
	 */
	private static final String ILLEGAL_REQUEST = "illegal request.";
	
	/** 不做页面资源校验的工作流页面 start.html todo.html */
	private static final String workFlowSrat = "/assets/components/core.workflow.engine/workflow/start.html";
	/**
	 * Both workflow pages are found by substring in exceptWorkFlowCheck, which exempts them from
	 * the remote page check in doWithLoginContext.
	 */
	private static final String workFlowTodo = "/assets/components/core.workflow.engine/workflow/todo.html";
	
	/**
	 * Set on the first call to getUmcPortalLoginJadpCheck, which happens only when doFilter runs
	 * in "dap" mode.
	 */
	private UmcPortalLoginJadpCheck portalLoginJadpCheck;
	
	/**
	 * Resolves the bean from the Spring context on the first call and keeps it in the field, so
	 * later calls reuse the same instance.
	 */
	private UmcPortalLoginJadpCheck getUmcPortalLoginJadpCheck() {
        if(portalLoginJadpCheck == null) {
        	portalLoginJadpCheck = SpringUtil.getSpringBean(UmcPortalLoginJadpCheck.class);
        }
        return portalLoginJadpCheck;
	}
	
	private ICache<String, String> getOnLineCache() {
		String cacheTopic = StringUtil.genCacheName("JADP", "TOKEN_ACCESSTOKEN_MAP");
		return EcpService.getCacheService(cacheTopic);
	}
	
    @Override
    public void init(FilterConfig filterConfig) throws ServletException{
        if(logger.isInfoEnabled()){
            logger.info("LoginFilter init");
        }
        
        // Fixed entries go in before the resource files are read, so they are present even when a
        // file fails to load.
        excludePath.add("/systemuser/");
        excludePath.add("/necp/mapp/4a/logout/");
        excludePath.add("/necp/mapp/4a/context");
        excludePath.add("/checklogin");
        excludePath.add("/login4A");
        excludePath.add("/singlelogin");
        excludePath.add("/logout4");
        excludePath.add("/context");
        excludePath.add("/ecp/webcore/changeServlet");
        excludePath.add("/RandomValidateServlet"); //JADP验证码
        excludePath.add("/necp/mapp/4a/ipgetter/getip"); // 获取ip地址
        try {
        	// Each line, including blank ones, becomes an entry unchanged; isContainsUrl skips
        	// empty entries, so a blank line does not match every URL.
        	List<URL> urls = ResourceUtil.findResources(NOT_FILTER_URL);
            Charset charset = EcpService.getConfigService().getApplicationConfig().getCharset();
            for(URL url : urls) {
            	List<String> packages;
            	try (InputStream in = url.openStream()) {
            		packages = IOUtils.readLines(in, charset.name());
            	}
                for(String pkg : packages){
                    excludePath.add(pkg);
                    // Storing the raw entry and the form returned by
                    // InitUrlUtil.initWebContextPath lets a URL match in whichever of the two
                    // forms it arrives.
                    excludePath.add(InitUrlUtil.initWebContextPath(pkg));
                }
            }
            
            List<URL> servletUrls = ResourceUtil.findResources(FILTER_SERVLET);
            Charset servletCharset = EcpService.getConfigService().getApplicationConfig().getCharset();
            for(URL url : servletUrls) {
            	List<String> packages;
            	try (InputStream in = url.openStream()) {
            		packages = IOUtils.readLines(in, servletCharset.name());
            	}
                for(String pkg : packages){
                	// Stored raw only; isNeedCheckServlet matches these entries as substrings of
                	// the request URL.
                	checkServletPath.add(pkg);
                }
            }

            urls = ResourceUtil.findResources(FILTER_URL);
            for(URL url : urls) {
            	List<String> packages;
            	try (InputStream in = url.openStream()) {
            		packages = IOUtils.readLines(in, charset.name());
            	}
                for(String pkg : packages){
                	blackPath.add(pkg);
                	blackPath.add(InitUrlUtil.initWebContextPath(pkg));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Audit item id sent by addInterruptAuditLog when a request without login is intercepted.
     */
    private static final String INTERRUPT_FAIL = "ecp.security@RequestControlContext@interrupt.fail"; //未登陆登陆或登陆失败拦截
    
    /**
     * Request attribute key carrying doFilter's timeout decision to doWithLoginContext and
     * doEmptyLoginContext; those read it later, so doFilter must set it first.
     */
    private static final String TIMEOUT_ATTRIBUTE = LoginFilter.class.getName() + ".isTimeOut";
    
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException{
    	HttpServletRequest req = (HttpServletRequest)request;
    	HttpServletResponse resp = (HttpServletResponse)response;
        try {
        	// Example: "/app/page.html?a=1&b=2" gives url "/app/page.html" and params "?a=1&b=2";
        	// params keeps the leading "?", which toLoginHtml relies on when it appends params to
        	// the return address, and url never contains "?" downstream.
        	String allUrl = UmcUrlUtil.buildRequestUrl(req);
            int firstQuestionMarkIndex = allUrl.indexOf("?");
            
            String params = "";
            String url = allUrl;
			if (firstQuestionMarkIndex != -1) {
                params = allUrl.substring(firstQuestionMarkIndex, allUrl.length());
                url = allUrl.substring(0, firstQuestionMarkIndex);
            }
			
			// Static file types pass straight through before any thread context is bound, so they
			// never reach the login cache or the later checks.
			String fileType = UmcUrlUtil.getFileType(url);
			if (SecurityCheckUtil.notFilterStaticResources(fileType)) {
				chain.doFilter(request, response);
				return;
			}
			
			/**
			 * 绑定过滤器必要的参数到线程
			 */
			setThreadHolderParam();
			
            //若开启dap验证，则执行该方法
            if(StringUtil.isEquals("dap", System.getProperty("ecp.env"))) {
        		// In "dap" mode the portal check decides alone: on failure the chain is not called
        		// and the request ends here, and on success none of the later checks run.
        		boolean jadpCheck = getUmcPortalLoginJadpCheck().doAction(req, resp);
        		if(jadpCheck) { //验证通过
        			chain.doFilter(request, response);
        		}
        		return ;
            }
        	
            // When umc.resource.security.filter is "true", every URL outside checkWhiteList and
            // not bypassed by checkNotFilter needs a context whose token validateSecurityHyToken
            // accepts; requests that pass continue into the normal flow below.
            if (isHysecurityResfilter()) {
	            printLog("开启华云令牌验证拦截:"+url);
				HttpServletResponse httpResponse = (HttpServletResponse) response;
				//不拦截或校验白名单中的地址
				if(!checkWhiteList(url) && !checkNotFilter(request)) {
					ILoginContext loginContext = LoginContextUtil.getLoginContext();
					if (loginContext == null) {
						// Without a context there is no token to check, so the fixed not-logged-in
						// page is written and the chain is not called.
						toResInterceptingFilterHtml(httpResponse, url);
						return;
					}
					String tokenId = loginContext.getTokenId();
					printLog("校验的令牌是："+tokenId +",验证的url:" + url);
	            	boolean isPass = validateSecurityHyToken(tokenId);
	            	printLog("校验的令牌是："+tokenId +",验证的isPass:" + isPass);
	            	// A failed check on a "/checkLoginFilter" URL answers with the plain body
	            	// "false"; a passed one falls through so the normal flow below answers that
	            	// URL.
	            	if(url.indexOf("/checkLoginFilter") != -1){
	            		if(!isPass){
	            			// Clears the cached context, the thread's token and the token cookie,
	            			// so the next request from this client starts without a login.
	            			removeCookieAndContext(tokenId, httpResponse);
	            			toWebHttp(httpResponse, "false");
	            			return ;
	            		}
	            	} else {
	                	if(!isPass) { //令牌校验不通过则拦截请求
	                		printLog("校验失败,请检查日志："+tokenId +",验证的url:" + url);
	                		removeCookieAndContext(tokenId, httpResponse);
	                		toResInterceptingFilterHtml(httpResponse, "校验失败,请检查日志："+url);
	                		return ;
	                	}
	            	}
				} else {
					printLog("访问的地址:"+url+"在不拦截或白名单清单内。");
				}
            }
            
            // Requests bypassed here skip the timeout and login checks entirely, though their
            // context was already bound to the thread.
            if (checkNotFilter(request)) {
            	chain.doFilter(request, response);
            } else {
            	ILoginContext loginContext = LoginContextUtil.getLoginContext();
            	// A missing context counts as timed out, so checkLoginTimeOut is only reached with
            	// a non-null context; the flag is saved on the request before any handler below
            	// reads it.
            	boolean isTimeOut = (loginContext == null ||
            			checkLoginTimeOut(req,url, loginContext.getTokenId(),
            			CommonSecurityConst.getQuickLoginHtml(),loginContext));
            	req.setAttribute(TIMEOUT_ATTRIBUTE, isTimeOut);
            	// The stored context is refreshed only when the session is still live; a timed-out
            	// context is left as it is.
            	if (!isTimeOut) {
	            	//如果会话超时不同步上下文
	            	synchronizeContext(loginContext.getTokenId(), (LoginContext)loginContext, url);
            	}
            	// initLoginWhiteList also adds the login page to excludePath, so it has to run
            	// before checkRefererWhiteList and isNotCheckUrl for the login page itself to pass
            	// them.
            	String loginHtml = initLoginWhiteList();
            	//登录页白名单过滤
            	if (checkRefererWhiteList(req) || isNotCheckUrl(url, params)) {
                    //访问登录页时加入cookie
                    if (StringUtil.isNotEmptyString(loginHtml) && StringUtil.isEquals(loginHtml,url)) {
                        // Only a request for exactly the login page gets cookie "sc" on path "/",
                        // whose value is the LOGIN_CHECK system property.
                        HttpServletResponse httpResponse = (HttpServletResponse) response;
                        //cookie中加入登录状态标识
                        Cookie cookie = new Cookie("sc", System.getProperty("LOGIN_CHECK"));
                        cookie.setPath("/");
                        httpResponse.addCookie(cookie);
                    }
                    chain.doFilter(request, response);
                } else {
                	// A non-blank THIRD_TOKEN_VALIDATE_GID property switches the remaining
                	// requests from the context check to third-party ticket handling.
                	String szhnAdapterId = System.getProperty(THIRD_TOKEN_VALIDATE_GID);
                	if (StringUtil.isNullOrTrimEmptyString(szhnAdapterId)) {
                		checkLoginContext(request, response, chain, loginHtml, req, url, params);
                	} else {
                		processRestUrlAuthorization(request, response, chain, req, url, szhnAdapterId);
                	}
                }
            }
        } finally {
        	// Servlet containers reuse threads, so without this cleanup the next request on the
        	// same thread would start with this caller's login, log and data context.
        	cleanThreadholderParam();
        }
    }
    
    /**
     * Clears all three holders that setThreadHolderParam fills, in the same set of holders.
     */
    private void cleanThreadholderParam() {
    	LoginContextHolder.INSTANCE.clearLoginContext();
    	LogContextHolder.INSTANCE.clearLogContext();
    	DataContextUtil.clearCurrentDataContext();
	}


	/**
	 * Looks up the context for the token TokenHolder has for this thread; the login holder is set
	 * only when a context was found, while the log and data holders are always set, to null when
	 * there is none.
	 */
	private void setThreadHolderParam() {
		String tokenId = TokenHolder.INSTANCE.getToken();
		LoginContext loginContext = null;
		LogContextHolder.ILogContext logContext = null;
    	if (StringUtil.isNotEmptyString(tokenId)) {
			loginContext = (LoginContext) LoginContextUtil.getLoginContextByTokenFromCahce(tokenId);
		}
    	if(loginContext != null){
    		logContext = LoginContextUtil.getLogContext(loginContext);
    		LoginContextHolder.INSTANCE.setLoginContext(loginContext);
    	}
    	LogContextHolder.INSTANCE.setLogContext(logContext);
		DataContextUtil.setCurrentDataContext(loginContext);
	}


	/**
	 * Handles a request by the "ticket" value, taken from the header or parameter: a cached
	 * ticket-to-token mapping with a live context lets the request through; otherwise, or without
	 * Redis, validateThirdTicket asks the ticket service.
	 */
	private void processRestUrlAuthorization(ServletRequest request, ServletResponse response, FilterChain chain, HttpServletRequest httpRequest, String url, String szhnAdapterId)
			throws IOException, ServletException {
		IRedisService redisService = RedisUtil.getRedisService();
		String thirdToken = getParamValue(httpRequest, "ticket");
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		if (redisService.isEnabled()) {
			if (logger.isInfoEnabled()) logger.info("启用了REDIS缓存:"+thirdToken);
			Map<String,String> tokenMap = new HashMap<String,String>();
			// The whole ticket map is one JSON string under a single Redis key, so each lookup
			// parses the full map; a missing or empty value leaves an empty map and therefore a
			// null token.
			String jsonValue = redisService.get(CACHE_CLASSID, CACHE_CLASSID_SZHN_STATE);
			if (!StringUtil.isEmpty(jsonValue)) tokenMap = JSONUtil.fromJsonString(jsonValue, Map.class);
			String ecpToken = tokenMap.get(thirdToken);
			if (logger.isInfoEnabled()) logger.info("启用了REDIS,获取到的缓存ecpToken:"+ecpToken);
			if (StringUtil.isNotEmptyString(ecpToken)) {
				// checkTokenTimeOut falls back to the database endpoint when the cache has no
				// context for the token; the result may still be null.
				LoginContext loginContext = (LoginContext)LoginContextUtil.getLoginContextByToken(ecpToken);
				loginContext = checkTokenTimeOut(ecpToken, loginContext);
				Boolean ret = LoginContextUtil.isTimeOut(loginContext);
				// An expired or missing context sends the ticket to the service again rather than
				// refusing the request.
				if (loginContext == null || ret) {
					if (logger.isInfoEnabled()) logger.info("会话已经超时");
					validateThirdTicket(request, response, chain, url, szhnAdapterId, redisService, thirdToken, httpResponse);
				} else {
					setTokenCookie(ecpToken, httpResponse);
	            	chain.doFilter(request, response);
				}
			} else {
				validateThirdTicket(request, response, chain, url, szhnAdapterId, redisService, thirdToken, httpResponse);
			}
		} else {
			if (logger.isInfoEnabled()) logger.info("redis未开启");
			validateThirdTicket(request, response, chain, url, szhnAdapterId, redisService, thirdToken, httpResponse);
		}
	}
	
	
	/**
	 * Calls the ticket service on the host named by USERCENTER_MAPP_APPSERVER, with the ticket
	 * passed as the argument for the {0} placeholder, and either lets the request through with a
	 * new token or writes a JSON not-logged-in notice.
	 */
	private void validateThirdTicket(ServletRequest request, ServletResponse response, FilterChain chain,
			String requertUrl, String szhnAdapterId, IRedisService redisService,
			String thirdToken, HttpServletResponse httpResponse)
			throws IOException {
		if (logger.isInfoEnabled()) logger.info("开始验证第三方令牌"); 
		try {
            String appserver  =  System.getProperty("USERCENTER_MAPP_APPSERVER");
            String tokenConfigUrl = "http://"+appserver+"/necp/mapp/4a/servlet/thirdSSOServlet?ticket={0}&tenantid=-1&api=1&appid=-1&from="+szhnAdapterId;
            if (logger.isInfoEnabled()) logger.info("令牌初始化访问url:"+tokenConfigUrl); 
            RespResult respResult = MappService.INSTANCE.doGet(tokenConfigUrl, RespResult.class, thirdToken);
            if (logger.isInfoEnabled()) logger.info("令牌初始化访问结果:"+respResult); 
			// Success is judged by comparing the code with ResultEnum.SUCCESS.ordinal(), so the
			// declaration order of that enum defines the expected code value.
			if(respResult.getCode()==ResultEnum.SUCCESS.ordinal()){ //初始化成功
				// The result data is turned into a string and parsed as a LoginContext; its
				// tokenId is the ecp token now paired with the ticket.
				LoginContext loginContext = JSONUtil.fromJsonString(ConvertUtil.toString(respResult.getData()), LoginContext.class);
				String newToken = loginContext.getTokenId();
				setTokenCookie(newToken, httpResponse);
				if (redisService.isEnabled()) {
					if (logger.isInfoEnabled()) logger.info("启用了REDIS缓存:"+thirdToken);
					Map<String,String> tokenRedisMap = new HashMap<String,String>();
					String jsonValue = redisService.get(CACHE_CLASSID, CACHE_CLASSID_SZHN_STATE);
					if (!StringUtil.isEmpty(jsonValue)) tokenRedisMap = JSONUtil.fromJsonString(jsonValue, Map.class);
					// Recording the pairing lets processRestUrlAuthorization reuse the token for
					// later requests with the same ticket instead of calling the service again.
					tokenRedisMap.put(thirdToken, newToken);
					redisService.set(CACHE_CLASSID, CACHE_CLASSID_SZHN_STATE, JSONUtil.toJsonString(tokenRedisMap));
				}
				chain.doFilter(request, response);
			}else{
            	// A refused ticket answers a JSON body with notLogin 1, the requested URL and the
            	// service message, and the chain is not called.
            	httpResponse.setHeader("type", "json");
    			PrintWriter printWriter = httpResponse.getWriter();
    			printWriter.write("{\"notLogin\":1, \"url\":\""+ requertUrl + "\", \"msg\": \""+respResult.getMessage()+"\"}");
    			printWriter.close();
    			httpResponse.flushBuffer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (logger.isInfoEnabled()) logger.info("调用数字河南出现异常:"+e.getMessage()); 
        	httpResponse.setHeader("type", "json");
			PrintWriter printWriter = httpResponse.getWriter();
			printWriter.write("{\"notLogin\":1, \"url\":\""+ requertUrl + "\", \"msg\": \""+e.getMessage()+"\"}");
			printWriter.close();
			httpResponse.flushBuffer();
		}
	}

	/**
	 * Returns the given context when it is present; otherwise it asks the database endpoint by
	 * token id and returns null when that call throws.
	 */
	private LoginContext checkTokenTimeOut(String ecpToken, LoginContext loginContext) {
		if(null == loginContext) {
			String urlToken = "/necp/mapp/4a/necp/login/findDataContextFromDb?tokenid=" + ecpToken;
			try {
				loginContext = (LoginContext)MappService.INSTANCE.doPost(urlToken,null,LoginContext.class, new Object[]{});
			} catch(Exception e) {
				if(logger.isErrorEnabled()) {
					logger.error(e.getMessage());
				}
			}
		}
		if(logger.isInfoEnabled()) {
			logger.info("会话超时上下文校验：" + JSONUtil.toJsonString(loginContext));
		}
		return loginContext;
	}


	/**
	 * The login page comes from spring.security.login.url, replaced by
	 * spring.security.loginportal.url when the first is "/default/login.html" and the second is
	 * set; both raw and context-path forms join excludePath, and the context-path form is
	 * returned.
	 */
	private String initLoginWhiteList() {
		String loginHtml = System.getProperty("spring.security.login.url");
		String portalloginHtml = System.getProperty("spring.security.loginportal.url");
		if("/default/login.html".equals(loginHtml) && StringUtil.isNotEmptyString(portalloginHtml)){
		    loginHtml = portalloginHtml;
		}
		
		if(!excludePath.contains(loginHtml)) { 
		    excludePath.add(loginHtml);
		}
		loginHtml = InitUrlUtil.initWebContextPath(loginHtml);
		if(!excludePath.contains(loginHtml)) { //防止加了多次
		    excludePath.add(loginHtml);
		}
		return loginHtml;
	}


	/**
	 * Tries three checks in order: a JSON web token when enabled, then an umc_ac authorization
	 * code header, then the login context bound to the thread.
	 */
	private void checkLoginContext(ServletRequest request, ServletResponse response, FilterChain chain, String loginHtml, HttpServletRequest httpRequest, String url, String params)
			throws IOException, ServletException {
		// The standalone flag is read from the header first and from the request parameter only
		// when the header is empty.
		String mapp = httpRequest.getHeader("mapp.standAlone");
		if(StringUtil.isEmptyString(mapp))	{
			mapp = httpRequest.getParameter("mapp.standAlone"); 
		}
		String usejwt= System.getProperty("UMC_LOGIN_USE_JWT");
		String jsonWebToken = "";
		boolean jwtflag = false;
		// The JWT path runs only when UMC_LOGIN_USE_JWT equals "true" ignoring case; the token
		// comes from the "necp_jwtt" header or parameter through getParamValue.
		if(StringUtil.isEqualsIgnoreCase(usejwt, "true")){
			//默认统一使用JWT 鉴权
			jsonWebToken = getParamValue(httpRequest,"necp_jwtt");
			JWTValidateResult jwtres = JavaWebTokenUtil.validateJWT(jsonWebToken);
			jwtflag = jwtres.isSuccess();
		}
		if(jwtflag){
			if(logger.isDebugEnabled()){
				logger.debug("necp_jwtt校验成功："+jsonWebToken);
			}
			chain.doFilter(request, response);
		}else{
			if(logger.isDebugEnabled()){
				logger.debug("使用上下文校验");
			}
			//获取umc_ac参数
			String authorizationCode = httpRequest.getHeader(UMC_AC);
			//请求头中带有授权码
			if(!StringUtil.isNullOrTrimEmptyString(authorizationCode)){
				// A request carrying a code header is judged by the code alone; a valid code lets
				// it through even without a login context.
				boolean isPass = checkAuthorizationCode(httpRequest, authorizationCode);
				if(!isPass){
					//跳转到错误提示页面
					HttpServletResponse httpResp = (HttpServletResponse)response;
					// Status 201 and header error_msg "checkFail" are set before redirecting to
					// the 403 page.
					httpResp.setStatus(201);
					httpResp.setHeader("error_msg", "checkFail");
					UmcUrlUtil.sendRedirect(httpRequest, httpResp, NECP_403_HTML);
					return;
				}
				chain.doFilter(request, response);
			}else{
				//默认用登录方式校验
				ILoginContext loginContext = LoginContextUtil.getLoginContext();
				if (loginContext == null) {
				    if("true".equals(mapp)){
						String v4Header = httpRequest.getHeader("V4");
						if(StringUtil.isEquals("1", v4Header)){
					    	doEmptyLoginContext(response, loginHtml, httpRequest, url, params);
					    }else{
					    	doWithLoginContext(request, response, chain, loginContext, loginHtml, url, params);
					    }
				    }else{
				    	doEmptyLoginContext(response, loginHtml, httpRequest, url, params);
				    }
				} else {
					doWithLoginContext(request, response, chain, loginContext, loginHtml, url, params);
				}
			}
		}
		
	}

	/**
	 * Answers a request that has, or is treated as having, a login: a timed-out request gets
	 * timeOutResponse, a "/checkLoginFilter" URL gets "true", and otherwise the token and page
	 * checks run before the chain is called.
	 */
	private void doWithLoginContext(ServletRequest request, ServletResponse response,
			FilterChain chain, ILoginContext loginContext, String loginHtml,
			String url, String params) throws IOException, ServletException {
		String tokenId = TokenHolder.INSTANCE.getToken();
		if (logger.isDebugEnabled()) logger.debug("set login context"+JSONUtil.toJsonString(loginContext));
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		
		// Quick-login page address that timeOutResponse uses to decide between a JSON timeout
		// notice and a login redirect.
		String rurl = CommonSecurityConst.getQuickLoginHtml();
		//登录失效
		if (Boolean.TRUE.equals(httpRequest.getAttribute(TIMEOUT_ATTRIBUTE))) {
			// Reached only when doFilter stored a true timeout flag on this request.
			httpResponse.setHeader("SESSION_TIMEOUT", "true");
			timeOutResponse(httpRequest, loginHtml, url, params, tokenId, httpResponse, rurl);
		} else {
			//判断登陆状态
			if(url.indexOf("/checkLoginFilter") != -1){
				// A live login answers the "/checkLoginFilter" URL with the plain body "true"; the
				// chain is not called.
				toWebHttp(httpResponse, "true");
			}else{
				// With a null context the checks below are skipped and isPass stays true, so the
				// chain runs.
				boolean isPass = true;
				if (loginContext != null) {
					// For "/checkResourceFilter" the page URL and context path come from request
					// parameters, the remote answer or an empty string becomes the body, and the
					// chain is not called.
					if(url.indexOf("/checkResourceFilter") != -1){ //项目前台加载页面时操作
						String result = checkResourceFilter(httpRequest, httpResponse, ConvertUtil.toString(httpRequest.getParameter("pageUrl")), ConvertUtil.toString(httpRequest.getParameter("contextPath")));
						toWebHttp(httpResponse, result == null ? "" : result);
						isPass = false;
					}else{		
						// checkCookieAttack has already sent a 403 when it returns false; the
						// false value keeps the chain from running.
						isPass = checkCookieAttack(url, tokenId, httpRequest, httpResponse);
						//校验应用配置应用案例的页面访问安全性
						if (isNeedCheck(url) && exceptWorkFlowCheck(url)) {
							// Rebuilds the page URL from the parameters minus "_d"; example: url
							// "/a.html" with a=1 and _d=xyz gives "/a.html?a=1", with the trailing
							// "&" cut off. Parameter order follows getParameterNames.
							StringBuilder fullUrl = new StringBuilder();
							StringBuilder qb = new StringBuilder();
							
							fullUrl.append(url);
							Enumeration<String> paramNames=httpRequest.getParameterNames();
							while(paramNames.hasMoreElements()){
								String paramName=paramNames.nextElement().toString();
								if(!StringUtil.isNullOrTrimEmptyString(paramName) && !StringUtil.isEquals(KEY_PARAMETERCOMPRESSION, paramName)){
									String paramValue=httpRequest.getParameter(paramName);
									qb.append(paramName).append("=").append(paramValue).append("&");
								}
							}
							if (!StringUtil.isNullOrTrimEmptyString(qb.toString())) {
								fullUrl.append("?").append(qb.toString().substring(0, qb.toString().length()-1));
							}
							String contextPath = httpRequest.getContextPath();
							String result = checkResourceFilter(httpRequest, httpResponse, fullUrl.toString(), contextPath);
							// A non-null result means the page is denied: a fixed refusal body is
							// written with the reason in header error_msg, and the method returns
							// before the chain and before synchronizeContext.
							if (null != result) {
								//返回错误信息
								HttpServletResponse resp = (HttpServletResponse) response;
								resp.setContentType("text/html;charset=utf-8");
								resp.setHeader("error_msg", result);
								PrintWriter pw = resp.getWriter();
								pw.write("禁止访问。");
								pw.close();
								httpResponse.flushBuffer();
								return;
							}
						}
						setTokenCookie(tokenId, httpResponse);
					}
				}
				if (isPass) {
					chain.doFilter(request, response);
				}
			}
			//登录session会话超时与上下文保持一致
			synchronizeContext(tokenId, (LoginContext)loginContext, url);
		}
	}
	
	/**
	 * Runs only when umc.resource.check is "true", the URL is not a static file type and it
	 * contains a checkServletPath entry; such requests must carry a "_tid" derived from the token,
	 * or a 403 is sent.
	 */
	private boolean checkCookieAttack(String url, String tokenId, HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) throws UnsupportedEncodingException,
			IOException {
		if (isResourceCheck() && isServieRequest(url) && isNeedCheckServlet(url)) {
			// The tid comes from the "_tid" parameter, or from inside the Base64 "_d" parameter
			// when "_tid" is empty.
			String tid = getTid(httpRequest);
			if (!StringUtil.isNullOrTrimEmptyString(tid)) {
				String tgtMd5 = "";
				try {
					// The token's MD5 digest, 16 bytes, is hex encoded; the tid loses four
					// characters at each end and passes through SignUtil.invertString before the
					// comparison. Example: a 40-character tid leaves a 32-character middle. A tid
					// shorter than four characters makes substring throw, which lands in the catch
					// and sends 403.
					byte[] diget = MessageDigest.getInstance("MD5").digest(tokenId.getBytes("utf-8"));
					tgtMd5 = CharacterCodingUtils.hexEncode(diget);
					String compareKey = tid.substring(4);
					compareKey  = compareKey.substring(0,compareKey.length()-4);
					compareKey = SignUtil.invertString(compareKey);
					if (StringUtil.isEquals(tgtMd5, compareKey)) {
						return true;
					} else {
						printErrorMsg(httpRequest, "LoginFilter检查不通过,非法访问,"+TID+"与tokenId不一致.");
						httpResponse.setHeader("error_message", ILLEGAL_REQUEST);
	                	httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, ILLEGAL_REQUEST);
	    				return false;
					}
				} catch(Exception e) {
					printErrorMsg(httpRequest, "LoginFilter检查不通过,"+TID+"校验异常.");
					if (logger.isErrorEnabled()) {
						logger.error(TID+"校验异常", e);
					}
                	httpResponse.setHeader("error_message", ILLEGAL_REQUEST);
                	httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, ILLEGAL_REQUEST);
    				return false;
				}
				
			} else {
				// A covered service URL with no tid at all is refused the same way as a mismatched
				// one.
				printErrorMsg(httpRequest, "LoginFilter检查不通过,非法servlet访问,未传递"+TID+".");
				httpResponse.setHeader("error_message", ILLEGAL_REQUEST);
            	httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, ILLEGAL_REQUEST);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true on the first checkServletPath entry contained in the URL, and false when the
	 * list is empty or nothing matches.
	 */
	private boolean isNeedCheckServlet(String url) {
		boolean isNeedCheck = false;
	   	for (String path : checkServletPath) {
    		if (url.contains(path)) {
    			isNeedCheck = true;
    			break;
    		}
    	}
		return isNeedCheck;
	}

	/**
	 * Example: with no "_tid" parameter and "_d" holding the Base64 of "a=1&_tid=abc", the result
	 * is "abc"; it is null when neither source has it.
	 */
	private static String getTid(HttpServletRequest request) {
		String tid = request.getParameter(TID);
		if (StringUtil.isEmpty(tid)) {
			String urlDStr = request.getParameter(KEY_PARAMETERCOMPRESSION);
			if(StringUtil.isNotEmptyString(urlDStr)){
				Map<String, Object> paramMap=decodeParamer(urlDStr);
				if (paramMap != null) {
					tid = (String) paramMap.get(TID);
				}
			}
		}
		return tid;
	}
	
	/**
	 * Decodes the Base64 text with the platform default charset and splits it into pairs. Example:
	 * "a=1&=5&b" gives {a=1, b=""}, since a pair with an empty name is skipped; "a=1=2" keeps only
	 * "1". Returns null only when decoding throws.
	 */
	private static Map<String, Object> decodeParamer(String data){
		Map<String, Object> map=new HashMap<String, Object>();
		String deString = null;
		try {
			byte[] bys = CharacterCodingUtils.base64Decode(data);
			deString = new String(bys);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String[] deStringArray = deString.split("&");
		for(String arr : deStringArray){
			String[] ms = arr.split("=");
			if(ms.length > 0 && StringUtil.isEmptyString(ms[0])){
				continue;
			}
			if(ms.length > 1){
				map.put(ms[0], ms[1]);
			}else{
				map.put(ms[0], "");
			}
		}
		return map;
	}
	
	/**
	 * Logs the request URL, referer, user agent and query string with the message, so refused
	 * requests can be traced.
	 */
	private static void printErrorMsg(HttpServletRequest request, String msg) {
		if (logger.isErrorEnabled()) {
			if (request != null) {
				logger.error("\nLoginFilter 检查不通过，请求信息：\nURL:" + request.getRequestURL() + "\nREFERER:"+request.getHeader("Referer")
					+"\nUser-Agent:"+request.getHeader("User-Agent")+"\nQueryString:"+request.getQueryString()+"\n错误信息:"+msg);
			} else {
				logger.error("LoginFilter 检查不通过,错误信息:" + msg);
			}
		}
	}
	
	/**
	 * 校验授权码
	 * @param authorizationCode
	 */
	private boolean checkAuthorizationCode(HttpServletRequest httpRequest, String authorizationCode){
		//获取umc_app参数
		String appId = httpRequest.getHeader(UMC_APP);
		//获取umc_tm参数
		String timestampStr = httpRequest.getHeader(UMC_TM);
		//时间戳或应用id为空
		if (StringUtil.isNullOrTrimEmptyString(appId)
				|| StringUtil.isNullOrTrimEmptyString(timestampStr)) {
			// A missing app id or timestamp header fails the check before any remote call.
			return false;
		}
		//时间超过一定时间
		Long timestamp = ConvertUtil.toLong(timestampStr);
		// The age is now minus the timestamp in milliseconds; for example, 200,000 exceeds the
		// 180,000 limit and fails.
		Long maxTime = System.currentTimeMillis();
		if(maxTime- timestamp > LIMITAUTHORIZATIONCODETIME){
			return false;
		}
		//获取请求url
		String requestUri = httpRequest.getRequestURI();
		//获取应用appCipher
		RespResult result = MappService.INSTANCE.doPost(GETAPPDETAILURL+appId, null, RespResult.class);
		//解析出map
		Map<String,Object> map = JSONObject.parseObject(JSONObject.toJSONString(result.getData()), Map.class);
		// The result data goes to JSON and back into a Map; null or empty data means the app is
		// unknown and the code fails.
		if(map == null || map.size() < 1){
			return false;
		}
		//校验应用状态（0为启用）
		int appStatus = ConvertUtil.toInteger(map.get("tybz"));
		if(appStatus != 0){
			return false;
		}
		//进行MD5校验
		String appCipher = ConvertUtil.toString(map.get("appCipher"));
		// Signature input is appId, appCipher, the parsed timestamp and the request URI, in that
		// order; example: app "A1", cipher "k", time 1700 and URI "/x" give "A1k1700/x", whose MD5
		// the header must carry.
		StringBuilder sb = new StringBuilder();
		sb.append(appId);
		sb.append(appCipher);
		sb.append(timestamp);
		sb.append(requestUri);
		String needMd5 = ConvertUtil.toString(sb);
		String newCode = EcpMD5EncryptEncryptUtil.string2MD5(needMd5);
		// The comparison ignores case, so upper- or lower-case hex digests both match.
		if(!StringUtil.isEqualsIgnoreCase(authorizationCode, newCode)){
			return false;
		}
		return true;
	}
	
	/**
	 * True only when umc.resource.check is "true" and the URL contains ".html", ".htm", ".shtml"
	 * or the query scheme path anywhere, not just at the end.
	 */
	private Boolean isNeedCheck(String url) {
		if (isResourceCheck() && (url.indexOf(".html") > -1 || url.indexOf(".htm") > -1 
				|| url.indexOf(".shtml") > -1 || url.indexOf("assets/components/component.query/run/scheme") > -1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the exact string "true" turns resource checking on; a missing property turns it off.
	 */
	private Boolean isResourceCheck() {
		return "true".equals(System.getProperty("umc.resource.check"));
	}
	
	/**
	 * Returns null when the page is allowed and a reason text otherwise; if the remote call
	 * throws, ILLEGAL_REQUEST is returned, so a failure denies the page.
	 */
	private String checkResourceFilter(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String pageurl, String contextPath) { 
		String result = null;
		try {
			String requestUrl = "/necp/mapp/4a/necp/login/checkResourceFilter?pageurl={0}";
			// The {1} placeholder is added only when a context path is given; pageurl and
			// contextPath are passed as the trailing arguments for the placeholders.
			if (!StringUtil.isNullOrTrimEmptyString(contextPath)) requestUrl += "&contextPath={1}";
			result = MappService.INSTANCE.doPost(requestUrl, null, String.class, pageurl, contextPath);
		} catch(Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("checkResourceFilter:" + e.getMessage(), e);
			}
			result = ILLEGAL_REQUEST;
		}
		return result;
	}
	
	/**
	 * Sets status 201 first, then answers "false" for "/checkLoginFilter", a JSON notLogin notice
	 * for V4 "1" callers, and otherwise a timeout response or a login redirect.
	 */
	private void doEmptyLoginContext(ServletResponse response, String loginHtml, HttpServletRequest httpRequest, String url, String params) throws IOException {
		String tokenId = TokenHolder.INSTANCE.getToken();
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String v4Header = httpRequest.getHeader("V4");
		httpResponse.setStatus(201);
		if (url.indexOf("/checkLoginFilter") != -1) {
			toWebHttp(httpResponse, "false");
		} else if("1".equals(v4Header)){
			httpResponse.setHeader("type", "json");
			PrintWriter printWriter = httpResponse.getWriter();
			printWriter.write("{\"notLogin\":1, \"url\":\""+ url + "\", \"msg\": \"not login\"}");
			printWriter.close();
			httpResponse.flushBuffer();
		}else{
			if (logger.isDebugEnabled()) logger.debug("user session expired, please login again");
			String rurl = CommonSecurityConst.getQuickLoginHtml();
			// A timed-out session gets the SESSION_TIMEOUT header and timeOutResponse; a request
			// that was never logged in is audited and redirected to the login page.
			if (Boolean.TRUE.equals(httpRequest.getAttribute(TIMEOUT_ATTRIBUTE))) {
				httpResponse.setHeader("SESSION_TIMEOUT", "true");
				timeOutResponse(httpRequest, loginHtml, url, params, tokenId, httpResponse, rurl);
			} else {
				//添加拦截审计
				addInterruptAuditLog(httpRequest, httpRequest.getHeader("referer"), url);
				toLoginHtml(loginHtml, url, params, httpResponse); //跳转到登录页面
			}
		}
	}

	/**
	 * 添加拦截审计
	 * @param httpRequest
	 * @param referer
	 * @param url
	 */
	private void addInterruptAuditLog(HttpServletRequest httpRequest, String referer, String url) {
		if (logger.isWarnEnabled()) logger.warn( "未登录访问，请求referer为：" + referer + ", url为：" + url);
		// Requests for the root URL are logged but not sent to the audit service.
		if (StringUtil.isEquals(url, "/")) return; //首页不记录审计
		StringBuilder content = new StringBuilder("未登录访问，请求URL为：");
		// A non-empty referer is recorded in place of the requested URL.
		if (null != referer && (null == referer || !"".equals(referer))) {
			content.append(referer);
		} else {
			content.append(url);
		}
		Map<String,String> auditLog = new HashMap<String,String>();
		auditLog.put("auditItemId", INTERRUPT_FAIL);
		auditLog.put("logContext", content.toString());
		auditLog.put("gid", UuidUtil.newUUID());
		auditLog.put("tenantId", "-1");
		auditLog.put("appId", "-1");
		auditLog.put("hostIp", IpUtil.getIpAddr(httpRequest));
		// A failing audit call is only logged at debug level, and the caller still goes on to
		// redirect.
		try {
			MappService.INSTANCE.doPost("/necp/mapp/4a/auditlog/addAuditLogByParams", JSONUtil.toJsonString(auditLog), Void.class);
		} catch(Exception e) {
			if (logger.isDebugEnabled()) logger.debug("addInterruptAuditLog:"+e.getMessage());
		}
	}

	/**
	 * @param httpRequest
	 * @param loginHtml
	 * @param url
	 * @param params
	 * @param tokenId
	 * @param httpResponse
	 * @param rurl
	 * @throws IOException
	 */
	private void timeOutResponse(HttpServletRequest httpRequest,
			String loginHtml, String url, String params, String tokenId,
			HttpServletResponse httpResponse, String rurl) throws IOException {
		// Status 201 applies to every branch below, including the redirect.
		httpResponse.setStatus(201);
		// With necp.umc.ecp.noresponse "true", page URLs get a plain timeout message, other URLs
		// get an empty body, and the quick-login and redirect branches are skipped.
		if("true".equals(System.getProperty("necp.umc.ecp.noresponse"))) {
			httpResponse.setContentType("text/html; charset=UTF-8");
			httpResponse.setCharacterEncoding("UTF-8");
			PrintWriter printWriter = httpResponse.getWriter();
			if (url.endsWith(".html") || url.endsWith(".shtml") || url.endsWith(".htm")) {
				printWriter.write("当前登录已超时，请重新登录。");
			} else {
				printWriter.write("");
			}
			printWriter.close();
			setTokenCookie(tokenId, httpResponse);
			httpResponse.flushBuffer();
			return;
		}
		String v4Header = httpRequest.getHeader("V4");
		// Non-page URLs under the quick-login setup get a JSON timeout notice, V4 "1" callers get
		// a JSON notLogin notice, and everything else is redirected to the login page.
		if (checkIsQuick(url, rurl)) {
			if (logger.isDebugEnabled()) {
				logger.debug(url + " 被拦截，返回:"+ rurl);
			}
			toHttpRequest(tokenId, httpResponse, rurl);
		} else if ("1".equals(v4Header)) {
			httpResponse.setHeader("type", "json");
			PrintWriter printWriter = httpResponse.getWriter();
			printWriter.write("{\"notLogin\":1, \"url\":\""+ url + "\", \"msg\": \"not login\"}");
			printWriter.close();
			httpResponse.flushBuffer();
		} else {
			toLoginHtml(loginHtml, url, params, httpResponse);
		}
	}
	
	/**
	 * 令牌cookie的写入点，当前不写入任何cookie
	 * @param tokenId
	 * @param httpResponse
	 */
	private void setTokenCookie(String tokenId, HttpServletResponse httpResponse) {
	}
	
	
	/**
	 * Writes the given text as the whole body, with header "type" set to "json", and closes the
	 * writer, so nothing more can be written to this response.
	 */
	private void toWebHttp(HttpServletResponse httpResponse, String paramvalue)
			throws IOException {
		httpResponse.setHeader("type", "json");
		PrintWriter printWriter = httpResponse.getWriter();
		printWriter.write(paramvalue);
		printWriter.close();
		httpResponse.flushBuffer();
	}
	
	/**
	 * 快速登录 httpRequest
	 * @param tokenId
	 * @param httpResponse
	 * @throws IOException
	 */
	private void toHttpRequest(String tokenId, HttpServletResponse httpResponse, String rurl) throws IOException {
		// The body gives the quick-login address; status 201 is set before writing.
		httpResponse.setHeader("type", "json");
		httpResponse.setStatus(201);
		PrintWriter printWriter = httpResponse.getWriter();
		printWriter.write("{timeout:1, url:\""+ rurl +"\"}");
		printWriter.close();
		setTokenCookie(tokenId, httpResponse);
		httpResponse.flushBuffer();
	}
	
	/**
	 * 跳转到login 页
	 * @param loginHtml
	 * @param url
	 * @param params
	 * @param httpResponse
	 * @throws IOException
	 */
	private void toLoginHtml(String loginHtml, String url, String params, HttpServletResponse httpResponse) throws IOException {
		// Example: login "/default/login.html", url "/app/a.html", params "?x=1" redirects to the
		// login page with "?toaddr=" plus the context-path form of "/app/a.html" and "?x=1"; when
		// the login address already has "?", "&toaddr=" is used.
		String param = "";
		String sucHtml = System.getProperty("spring.security.login.success.url");
		// The configured success page gets no toaddr, and neither does a null url.
		if (url != null && !url.equals(sucHtml)) {
			url = InitUrlUtil.initWebContextPath(url);
			url = url + params;
			if (loginHtml.indexOf("?") > -1) {
				param = "&toaddr=" + url;
			} else if(!"/".equals(url) && !"".equals(url)) {
				param = "?toaddr=" + url;
			}
		}
		if (logger.isDebugEnabled())
			logger.debug(url + " 被拦截，将sendRedirect:" + loginHtml + param);
		UmcUrlUtil.sendRedirect(null, httpResponse, loginHtml + param);
	}
	 
	/**
	 * A URL matching blackPath passes only when its query string contains an excludePath entry.
	 * Example: black "/api/x", url "/api/x/list", params "?from=/login" with "/login" excluded
	 * returns true; otherwise the whitelist result decides.
	 */
	private Boolean isNotCheckUrl(String url, String params) {
		Boolean isWhiteList = checkWhiteList(url);
		Boolean isBlackList = checkBlackList(url);
		//白名单中包含，但是也要过滤黑名单
		if(isBlackList){
			Boolean isParamWhite = checkParamWhiteList(params);
			if(isParamWhite){
				return true;
			}
			return false;
		}
		
		return isWhiteList;
	}

	/**
	 * params holds the whole query with its leading "?", so any excludePath entry appearing
	 * anywhere in it counts.
	 */
	private Boolean checkParamWhiteList(String params) {
		return isContainsUrl(excludePath,params);
	}

	/**
	 * 忽略 未登录的referer请求
	 * @param req
	 * @return
	 */
	private Boolean checkRefererWhiteList(HttpServletRequest req) {
		// A referer containing any excludePath entry lets the request skip login; a missing
		// referer header gives false.
		String refererUrl = req.getHeader("referer");
		return isContainsUrl(excludePath,refererUrl);
	}

	/**
	 * @param paths
	 * @param url
	 * @return url包含paths中任一非空路径时返回true
	 */
	private boolean isContainsUrl(Set<String> paths, String url) {
		boolean isContains = false;
		if(StringUtil.isNotEmpty(url)){
			for(String path : paths) {
		    	if(StringUtil.isNotEmptyString(path) && url.contains(path)) {
		    		isContains = true;
		    		break;
		    	}
		    }
		}
		
		return isContains;
	}

	/**
	 * 检查白名单
	 * @param url
	 * @return 如果包含在白名单中 返回true 否则 返回false
	 */
	private Boolean checkWhiteList(String url) {
		//对于免登陆的页面直接pass出去
		Boolean pass = new Boolean(false);
		// With the token security filter on, only a short fixed set of patterns passes; otherwise
		// a broader set including "/assets/", "/actuator/" and non-page "/portal/" URLs passes.
		if (isHysecurityResfilter()) {
			pass = excludePath.contains(url) || url.indexOf("/checklogin") > -1 || url.indexOf("/public/res") != -1
					|| url.indexOf("/thirdSSOServlet") > -1 || url.indexOf("/hyitsso.html") > -1;
		} else {
			pass = excludePath.contains(url) || url.indexOf("/assets/") != -1 ||  url.contains("ecp.starter.js")
		        || url.indexOf("/actuator/") != -1 || (url.indexOf("/portal/") != -1 && !url.endsWith("html") && !url.endsWith("shtml"))|| url.endsWith("/context") || url.indexOf("/public/res") != -1 || url.indexOf("/checklogin") > -1
				|| url.indexOf("/systemuser/") > -1 || url.indexOf("validsession") != -1 || url.indexOf("quickLogin") != -1
				|| url.indexOf("modifyUserPwd") != -1 || url.startsWith("/cxf") || url.indexOf("/thirdSSOServlet") > -1
				|| url.endsWith("favicon.ico");
		}
		
		if(!pass && url.contains("?")) {
			String shortUrl = url.substring(0, url.indexOf("?"));
			pass = excludePath.contains(shortUrl);
		}
		//白名单返回true
		if(pass) {
			return true;
		}
		
		// Falls back to a substring match against excludePath when no exact entry or fixed pattern
		// matched.
		return isContainsUrl(excludePath,url);
	}
	
	/**
	 * 检查黑名单
	 * @param url
	 * @return 如果包含在黑名单中 返回true 否则 返回false
	 */
	private boolean checkBlackList(String url) {
		// Substring match against blackPath, so an entry blocks every URL that contains it.
		return isContainsUrl(blackPath, url);
	}
	
	/**
	 * Session超时
	 * @param loginContext 
	 * @return
	 */
	private boolean checkLoginTimeOut(HttpServletRequest request, String url, String tokenId, String rurl, ILoginContext loginContext) {
		// getSession() creates a session when the request has none; a null context is looked for
		// under the token id as a session attribute, in a JSON map under "ECP_LOGIN_CONTEXT".
		HttpSession session = request.getSession();
		ILoginContext lc = null;
		if(null == loginContext) {
			String tokenjson = (String)session.getAttribute(tokenId);
			if (!StringUtil.isEmptyString(tokenjson)) {
		    	try {
		    		Map<String,Object> jobj = JSONUtil.fromJsonString(tokenjson, Map.class);
		    		if (jobj != null) {
		    			lc = (LoginContext)jobj.get("ECP_LOGIN_CONTEXT");
		    		}
				} catch (Exception e) {
					if (logger.isErrorEnabled()) logger.error("从session获取上下文失败", e);
				}
		    }
		} else {
			lc = loginContext;
		}
		
		boolean currentIsSessionTimeOut = LoginContextUtil.isTimeOut(lc);
		return currentIsSessionTimeOut;
	}

	/**
	 * 验证是否为快速登录拦截<br/>
	 * 1、判断是否已经重定向至快速登录，若已经跳转则返回false<br/>
	 * 2、排除url以/或.html结尾的登录拦截<br/>
	 * 3、排除thirdSSOServlet为return false 的登录拦截；
	 * @param url
	 * @return 为快速登录拦截返回true,否则返回false
	 */
	private boolean checkIsQuick(String url, String rurl) {
		// Example: rurl "/default/quikeLogin.html" with url "/api/data" returns true; any other
		// non-empty rurl, or a URL ending in "/", ".html", ".shtml", ".htm" or containing
		// "/thirdSSOServlet", returns false.
		if (StringUtil.isNotEmptyString(rurl) && !rurl.equals("/default/quikeLogin.html")) { //已经转到登录页
			return false;
		}
		if (url.endsWith("/") || url.endsWith(".html") || url.endsWith(".shtml") || url.endsWith(".htm")
			|| url.indexOf("/thirdSSOServlet") > -1) {
			return false;
		}
		return true;
	}

	@Override
    public void destroy(){
        // Only logs; the static lists filled by init are not cleared.
        if (logger.isDebugEnabled()) {
			logger.debug("LoginFilter destroy");
		}
    }
   
    /**
     * 同步更新context,保证session与context一致
     * @param tokenId
     * @param loginContext
     * @param url
     */
    private void synchronizeContext(String tokenId, LoginContext loginContext, String url) {
    	// Static file types and a blank token are skipped; isNeedSynchronize then limits writes to
    	// contexts whose login date is three minutes old or more.
    	if (!isServieRequest(url) || StringUtil.isNullOrTrimEmptyString(tokenId)) return;
		if (isNeedSynchronize(loginContext)) {
			EcpDate date = new EcpDate();
			if (logger.isDebugEnabled()) logger.debug("更新上下文："+tokenId+"，访问地址："
							+url+"，更新时间："+date.getHour()+":"+date.getMinute()+":"+date.getSecond());
			// Setting the login date to now restarts the three-minute wait before the next write,
			// so frequent requests rewrite the stores at most about every three minutes.
			loginContext.setLoginDate(date);
		    // The same context goes to the token store, the per-user store and the data-context
		    // store, so all three stay in step.
		    LoginContextUtil.pushLoginContext(tokenId, loginContext);
		    LoginContextUtil.pushLoginUserContext(loginContext.getUserName(),loginContext);
		    LoginContextUtil.saveEcpDataContext(tokenId,LoginContextUtil.createEcpDataContext(loginContext));
		}
    }
    
	/**
	 * Returns false only for a URL whose file type is a page, picture or other resource type;
	 * empty URLs, "/" and URLs without a type count as service requests.
	 */
	private Boolean isServieRequest(String url) {
		if (StringUtil.isNotEmpty(url) && !StringUtil.isEquals(url, "/")) {
			String postfix = UmcUrlUtil.getFileType(url);
			boolean isStaticRes = StringUtil.isNotEmptyString(postfix)
					&& (SecurityCheckUtil.isHtml(postfix) || SecurityCheckUtil.isPicture(postfix) || SecurityCheckUtil.isOtherRescource(postfix));
			if (isStaticRes) {
				return false;
			}
		}
		return true;
	}
    
	/**
	 * Example: login date 10:00:00 and now 10:02:59 gives 179,000 ms, so no write; at 10:03:00 the
	 * difference reaches 180,000 ms and it returns true; a null context returns false.
	 */
	private Boolean isNeedSynchronize(LoginContext loginContext) {
		if (null == loginContext) return false;
		long mNow = System.currentTimeMillis();
		EcpDate logDate = loginContext.getLoginDate();
		GregorianCalendar calendar = new GregorianCalendar();
		// GregorianCalendar counts months from 0, hence the minus one on the EcpDate month.
		calendar.set(logDate.getYear(), logDate.getMonth()-1, logDate.getDay(), logDate.getHour(), logDate.getMinute(), logDate.getSecond());
		long mlog = calendar.getTimeInMillis();
		return mNow - mlog >= SYNCHRONIZETIME;
	}
	
	/**
	 * Reads the header first and falls back to the parameter when the header is null or blank; any
	 * Throwable yields an empty string.
	 */
	private String getParamValue(HttpServletRequest httpRequest, String paramName) {
		try {
			String paramValue = httpRequest.getHeader(paramName);
			if (paramValue == null || paramValue.trim().length() == 0) {
				paramValue = httpRequest.getParameter(paramName);
			}
			return paramValue;
		} catch (Throwable e) {
			return "";
		}
	}
	
	/**
	 * A request skips login when parameter ecp.mapp is "true", when parameter mapp_send_mills is
	 * non-empty, or when system property LOGIN_DOFILTER is exactly "false".
	 */
	private boolean checkNotFilter(ServletRequest request) {
		String isServiceMapp = request.getParameter("ecp.mapp");
		String isMappSend = request.getParameter("mapp_send_mills");
		if (isServiceMapp!= null && "true".equals(isServiceMapp)) { 
			return true;
		}
		if (StringUtil.isNotEmptyString(isMappSend)) {
			return true;
		}
		boolean isStart = "false".equals(System.getProperty("LOGIN_DOFILTER")) ? true : false; //是否关闭登录过滤
		if (isStart) {
			return true;
		}
		return false;
	}
	
	private static String getCookie(HttpServletRequest httpRequest, String key) {
		Cookie[] cookies = httpRequest.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if(key.equalsIgnoreCase(cookies[i].getName())) {
					return cookies[i].getValue(); // 返回cookie的value
				}
			}
		}
		return null;
	}
	
	private void printLog(String log) {
		if (logger.isInfoEnabled()) logger.info(log);
	}
	
	/**
	 * Reads umc.resource.security.filter on every call, so a changed system property takes effect
	 * on the next request.
	 */
	private boolean isHysecurityResfilter() {
		boolean resfilter = false;
		String resourcefilterControl = System.getProperty("umc.resource.security.filter");
		if (StringUtil.isNotEmptyString(resourcefilterControl) && resourcefilterControl.equals("true")) {
			resfilter = true;
		}
		return resfilter;
	}
	
	/**
	 * Writes a fixed not-logged-in message as UTF-8 HTML with no-cache headers and closes the
	 * writer.
	 */
	private void toResInterceptingFilterHtml(HttpServletResponse httpResponse, String url)
			throws IOException {
		httpResponse.setDateHeader("expries", -1);
		httpResponse.setHeader("Cache-Control", "no-cache");
		httpResponse.setHeader("Content-type", "text/html;charset=UTF-8");
		httpResponse.setCharacterEncoding("UTF-8");
		PrintWriter printWriter = httpResponse.getWriter();
		StringBuffer failBuffer = new StringBuffer();
		failBuffer.append("未登录,请重新登录.");
		printWriter.write(failBuffer.toString());
		printWriter.close();
		httpResponse.flushBuffer();
	}
	
	/**
	 * 华云令牌验证,验证有效性
	 * @param tokenid
	 * @return
	 */
	private boolean validateSecurityHyToken(String tokenid) {
		// Cached results count for 3000 ms unless hy.security.token.timeout gives another value.
		// Example: cached "1000_true" read at 2500 is 1500 ms old and returns true without a
		// remote call; at 5000 it is 4000 ms old and the service is asked again.
		long timeout = 3000;
		String timout = System.getProperty("hy.security.token.timeout");
		if (StringUtil.isNotEmptyString(timout)) {
			timeout = ConvertUtil.toLong(timout);
		}
		IRedisService redisService = RedisUtil.getRedisService();
		if (redisService.isEnabled()) {
			Map<String,String> tokenMap = new HashMap<String,String>();
			String jsonValue = redisService.get(CACHE_CLASSID, CACHE_CLASSID_HY_STATE);
			if (!StringUtil.isEmpty(jsonValue)) tokenMap = JSONUtil.fromJsonString(jsonValue, Map.class);
			String checkStateValue = tokenMap.get(tokenid);
			if (StringUtil.isNotEmptyString(checkStateValue)) {
				long mNow = System.currentTimeMillis();
				// A cached value splits on "_" into a millisecond time and a boolean; a value with
				// fewer than two parts is ignored and the service is called.
				String[] stats = StringUtil.stringToArray(checkStateValue, "_");
				if (stats.length>1) {
					long mlog = ConvertUtil.toLong(stats[0]);
					boolean checkResult = ConvertUtil.toBoolean(stats[1]);
					boolean userOldCheckValue = mNow - mlog <= timeout;
					if (userOldCheckValue) {
						if(logger.isInfoEnabled()) logger.info("从缓存中获取令牌校验有效:"+tokenid);
						return checkResult;
					}
				}
			}
		}
		// hy.contextpath.token, when set, is put in front of the servlet path of the check call.
		String grmContext = System.getProperty("hy.contextpath.token");
		if (StringUtil.isNullOrTrimEmptyString(grmContext)) {
			grmContext = "";
		}
		String uri = grmContext+"/necp/mapp/4a/servlet/thirdSSOServlet?from=sgcchy&api=1&checkhytoken=1&token=" + tokenid;
		boolean validateResult = false;
		try {
			if(logger.isInfoEnabled()) logger.info("令牌验证的地址是:"+uri);
			String result = MappService.INSTANCE.doGet(uri, String.class);
			// The service answer is converted to a boolean; an exception leaves the result false.
			validateResult = ConvertUtil.toBoolean(result);
			if(logger.isInfoEnabled()) logger.info("令牌验证的结果是:"+result);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("校验华云令牌失败:",e);
			}
		}
		// The outcome is stored with the current time, so a false result is also reused until the
		// timeout passes.
		if (redisService.isEnabled()) { //set in the cache
			long mNow = System.currentTimeMillis();
			Map<String,String> tokenRedisMap = new HashMap<String,String>();
			String value = ConvertUtil.toString(mNow)+"_"+ConvertUtil.toString(validateResult);
			tokenRedisMap.put(tokenid, value); //with negative cache
			if(logger.isInfoEnabled()) logger.info("令牌验证的结果设置到缓存:"+JSONUtil.toJsonString(tokenRedisMap));
			redisService.set(CACHE_CLASSID, CACHE_CLASSID_HY_STATE, JSONUtil.toJsonString(tokenRedisMap));
		}
		return validateResult;
	}
	
	/**
	 * 删除cookie中的tokenId
	 * @param tokenId
	 * @param httpResponse
	 */
	private void removeCookieAndContext(String tokenId, HttpServletResponse httpResponse) {
	    // Removes the cached context first, then the thread's token, then expires cookie
	    // "ecpDataContext.tokenId" on path "/" with max age 0.
	    LoginContextUtil.removeLoginContext(tokenId);
	    TokenHolder.INSTANCE.clearToken();
	    Cookie cookie = new Cookie("ecpDataContext.tokenId", null);
		cookie.setMaxAge(0);
		cookie.setPath("/");
		httpResponse.addCookie(cookie); //删除cookie
	}
	
	
	/**
	 * Returns false when the URL contains either workflow page, so those pages skip the remote
	 * page check.
	 */
	private Boolean exceptWorkFlowCheck(String url) {
		if (url.indexOf(workFlowSrat)<0 && url.indexOf(workFlowTodo)<0) {
			return true;
		}
		return false;
	}
	
}

/*
 * Serves static resources (html, js, css, images, fonts, json) from a temporary directory that
 * init fills by unpacking the application's packaged resources, so the request never reaches the
 * rest of the chain. init runs initExecute directly or on ExtExecutorServiceCache. initExecute
 * reads the flags, records the vip addresses, derives TMP_DIR from the application name, empties
 * that directory and triggers the unzip. doFilter applies the enable flag, excluded paths,
 * extension, type and token checks, and component ownership, in that order, then serves
 * TMP_DIR/META-INF/resources plus the context-free path if that file exists. Otherwise it retries
 * without a vip prefix, answers 404, or passes the request on through a buffering response
 * wrapper.
 */
package com.syrotro.ecp.core.boot.web.filter;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.IPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.core.annotation.Order;

/**
 * 页面、静态资源
 * 从解压后的静态资源文件读取
 * 未传递token值的html静态文件不进行缓存.
 */
@Primary
@WebFilter(urlPatterns="/*",displayName="DapResourceCacheFilter",filterName = "DapResourceCacheFilter")
@Order(-1)
public class DapResourceCacheFilter implements Filter {
	private static final Logger LOG = LoggerFactory.getLogger(DapResourceCacheFilter.class);

	public static final String MAPP_MARK = "/mapp/";

	/**
	 * Maps a lowercase file extension to the Content-Type that is sent. Only extensions listed
	 * here are served from TMP_DIR.
	 */
	private static final Map<String,String> includeCache = new ConcurrentHashMap<String, String>();

	/**
	 * Keys are path fragments: any request path containing one, such as "/actuator/", goes
	 * straight to the chain. The values are not read.
	 */
	private static final Map<String,String> excludeCache = new ConcurrentHashMap<String, String>();

	/**
	 * Extensions for which a missing file may be answered with 404 when
	 * resource.cache.notfound.open.flag is "true".
	 */
	private static final Map<String,String> notfoundCache = new ConcurrentHashMap<String, String>();

	//是否开启从压缩文件中获取静态资源参数
	private static final String RESOURCE_CACHE_OPEN_FLAG = "resource.cache.open.flag";

	//是否开启未找到资源直接返回404错误参数
	private static final String RESOURCE_CACHE_NOTFOUND_OPEN_FLAG = "resource.cache.notfound.open.flag";
	/**
	 * 临时文件存放路径
	 */
	private static final String RESOURCE_CHACHE_DIR_TMP_KEY = "resource.cache.dir.tmp";

	private static final String SPRING_APPLICATION_NAME_KEY = "spring.application.name";

	private static final String SERVER_VIPADDRESS_KEY = "server.vipaddress";

	private static final String RESOURCE_CACHE_DIR_TMP_DEFAULT = "/tmp/tqfile";

	/**
	 * Starts as "true" and is overwritten in initExecute, so until that runs doFilter treats
	 * serving as enabled.
	 */
	private static String RESOURCE_CACHE_OPEN_FLAG_DEFAULT = "true";

	private static String RESOURCE_CACHE_NOTFOUND_OPEN_FLAG_VALUE = "false";

	// 临时目录，如 /tmp/tqfile/applicationName
	private static  String TMP_DIR;

	/**
	 * Holds vips split on commas from server.vipaddress and stored untrimmed, so " b" keeps its
	 * space. The set is concurrent so doFilter can read it while init, possibly on another thread,
	 * fills it.
	 */
	private Set<String> VIP_ADDRESS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	static {
		//需缓存
		includeCache.put("html","text/html");
		includeCache.put("js","application/javascript");
		includeCache.put("css","text/css");
		includeCache.put("png","image/png");
		includeCache.put("jpg","image/jpg");
		includeCache.put("gif","image/gif");
		includeCache.put("ico", "image/x-icon");
		includeCache.put("woff", "application/application-woff");
		includeCache.put("json", "application/json");

		//排除不需要缓存的
		excludeCache.put("ecp.starter.js", "js");
		excludeCache.put("ecp.state.js", "js");
		excludeCache.put("start.html","html");
		excludeCache.put("todo.html","html");
		excludeCache.put("/actuator/","js");

		notfoundCache.put("json", "application/json");
		notfoundCache.put("js","application/javascript");
		notfoundCache.put("css","text/css");
		notfoundCache.put("png","image/png");
	}

	@Override
	public void init(final FilterConfig filterConfig) throws ServletException {

		// When beAsync() is true, setup runs on the executor and init returns at once, and only a
		// ServletException is logged there. In the synchronous branch any exception, including the
		// missing-name RuntimeException, leaves init.
		if(ExtExecutorServiceCache.beAsync()) {
			ExtExecutorServiceCache.getINSTANCE().execute(new Runnable() {
				@Override
				public void run() {
					try {
						initExecute(filterConfig);
					} catch (ServletException e) {
						if(LOG.isErrorEnabled()) {
							LOG.error(e.getMessage(),e);
						}
					}
				}
			});
		}else{
			initExecute(filterConfig);
		}
	}
	
	private void initExecute(FilterConfig filterConfig) throws ServletException {

		// Both flags come from JVM system properties, not ServerProps. Any value other than
		// exactly "true" disables serving, and doFilter then passes every request on.
		RESOURCE_CACHE_OPEN_FLAG_DEFAULT = System.getProperty(RESOURCE_CACHE_OPEN_FLAG, "true");

		RESOURCE_CACHE_NOTFOUND_OPEN_FLAG_VALUE =  System.getProperty(RESOURCE_CACHE_NOTFOUND_OPEN_FLAG, "false");

		if(!"true".equals(RESOURCE_CACHE_OPEN_FLAG_DEFAULT)){
			LOG.info("resource unzip is disable, resource.cache.open.flag = false");
			return;
		}
		//解析server.vipaddress
		String vipAddress = ServerProps.getProperty(SERVER_VIPADDRESS_KEY);
		if(vipAddress!=null && vipAddress.trim().length() >0 ) {
			String[] vips = vipAddress.split(",");
			for(String vip : vips) {
				VIP_ADDRESS.add(vip);
				LOG.info("DapResourceCacheFilter add vipaddress "+vip);
			}
		}
		
		// The name comes from the spring.application.name system property, or else the
		// server.vipaddress system property rather than the ServerProps value read above. If
		// neither is set, init fails.
		String applicationName = System.getProperty(SPRING_APPLICATION_NAME_KEY);
		//spring.application.name为空时使用server.vipaddress
		if(StringUtils.isBlank(applicationName)){
			applicationName = System.getProperty(SERVER_VIPADDRESS_KEY);
		}

		if(StringUtils.isBlank(applicationName)){
			throw new RuntimeException("DapResourceCacheFilter can not init,because spring.application.name or server.vipaddress is null");
		}
		// Separators become underscores: "my-app.web" gives "my_app_web", so with the default base
		// TMP_DIR is "/tmp/tqfile/my_app_web".
		applicationName = applicationName.replace("-","_").replace(".","_").replace(",","_");
		String dir=System.getProperty(RESOURCE_CHACHE_DIR_TMP_KEY);
		if(StringUtils.isNotBlank(dir)){
			TMP_DIR = dir;
		}else{
			TMP_DIR = RESOURCE_CACHE_DIR_TMP_DEFAULT;
		}
		
		TMP_DIR = (TMP_DIR + "/" + applicationName);
		// The directory is created and emptied so files from an earlier run are not served. A
		// failure here is only logged, and the unzip still runs.
		try {
			File fileTmpDir = new File(TMP_DIR);
			FileUtils.forceMkdir(fileTmpDir);
			FileUtils.cleanDirectory(fileTmpDir);
		} catch (Exception e) {
			LOG.warn("DapResourceCacheFilter clean tmp dir error:"+e.getMessage());
		}
		if("true".equals(RESOURCE_CACHE_OPEN_FLAG_DEFAULT)){
			ExtDapResourceUtil.unzipStatcResourceToTmp(TMP_DIR);
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpServletResponse = (HttpServletResponse) response;
		if(!"true".equals(RESOURCE_CACHE_OPEN_FLAG_DEFAULT)){
			filterChain.doFilter(httpServletRequest, httpServletResponse);
			return;
		}
		String path = httpServletRequest.getRequestURI();

		if(isNotNeedCache(path)) {
			filterChain.doFilter(httpServletRequest, httpServletResponse);
			return;
		}
		// The exclusion above is checked on the full URI, before the context path is removed. A
		// path without a dot, such as "/api/users", has a blank type and goes to the chain.
		String fileType = getFileType(path);

		if(StringUtils.isBlank(fileType)){
			filterChain.doFilter(httpServletRequest, httpServletResponse);
			return;
		}

		//需要配置的类型
		if(!this.isStaticFile(httpServletRequest,fileType)){
			filterChain.doFilter(httpServletRequest, httpServletResponse);
			return;
		}
		//去掉context-path
		String contextPath = httpServletRequest.getContextPath();

		String removeContextPath = "";
		// A "/" context path keeps the URI as it is. Otherwise the prefix is cut: context "/app"
		// and URI "/app/js/a.js" give "/js/a.js", and an empty context path leaves the URI
		// unchanged.
		if("/".equals(contextPath)){
			removeContextPath = path;
		}else{
			removeContextPath = path.substring(contextPath.length());
		}
		 
		// A component URL linked to "/mapp/" by its URI, query or Referer is served here only if
		// isSelfVip accepts it. Otherwise the chain handles it.
		if(isStaticComponentUrl(removeContextPath)) {
			boolean isContainsMapp = isContainMapp(httpServletRequest);
			if(isContainsMapp) {
				boolean isSelfVip = isSelfVip(httpServletRequest);
				if(!isSelfVip) {
					LOG.info("当前请求:"+removeContextPath+" 是组件url请求，并不属于当前的服务的，不进行解压静态资源后的匹配.");
					filterChain.doFilter(httpServletRequest, httpServletResponse);
					return;
				}
			}
		}
		//静态文件
		String resourceFilePath = TMP_DIR + "/META-INF/resources"+removeContextPath;
		//只针对全路名称的
		File resourceFile = new File(resourceFilePath);
		// Only an exact file counts; for the example above that is
		// TMP_DIR/META-INF/resources/js/a.js.
		if(resourceFile.exists()) {
			writeResponse(resourceFile,fileType,httpServletResponse,"FILEHIT");
			return;
		}

		// For a component URL that missed, each vip prefixing the path is cut off and the lookup
		// retried: vip "/v1" and "/v1/assets/std/a.js" look for
		// META-INF/resources/assets/std/a.js. The vips are read again from ServerProps on each
		// such request.
		if(isStaticComponentUrl(removeContextPath)) {
			String vipAddress = ServerProps.getProperty(SERVER_VIPADDRESS_KEY);
			if(!StringUtils.isBlank(vipAddress)) {
				
				String[] vips = vipAddress.split(",");
				for(String v : vips) {
					if(removeContextPath.startsWith(v+"/")) {
						int vipAddressLen = v.length();
						
						String redirectUrl = removeContextPath.substring(vipAddressLen);
						String redirectResourceFilePath = TMP_DIR + "/META-INF/resources"+redirectUrl;
						File redirectResourceFile = new File(redirectResourceFilePath);
						if(redirectResourceFile.exists()) {
							writeResponse(redirectResourceFile,fileType,httpServletResponse,"FILEHIT");
							return;
						}	
					}	
				}
			}
		}
		
		//如果[消费者的mapp-static-path文件]在当前的[服务的mapp-static-path]没有,直接返回404
		if(notfoundCache.containsKey(fileType) && ("true".equals(RESOURCE_CACHE_NOTFOUND_OPEN_FLAG_VALUE))) {
			// A 404 needs the type in notfoundCache, the flag set to "true" and the request judged
			// as this service's own. Every other miss goes to the chain.
			if(isSelfVip(httpServletRequest)) {
				write404Response(httpServletResponse,path);
				return;
			}
		}

		LOG.info("DapResourceCacheFilter.Request.Static.Resource-->"+path);

		WebResourceResponseWrapper responseWrapper = new WebResourceResponseWrapper(httpServletResponse);
		filterChain.doFilter(httpServletRequest, responseWrapper);

		// Flushing the writer pushes its encoded characters through the buffered stream to the
		// real response. The stream flush then sends any bytes written straight to the stream.
		responseWrapper.getWriter().flush();
		responseWrapper.getOutputStream().flush();
	}

	@Override
	public void destroy() {
	}

	/**
	 * Any includeCache type qualifies except html, which qualifies only when getToken finds a
	 * token; html without one is never served from TMP_DIR.
	 */
	private boolean isStaticFile(HttpServletRequest httpServletRequest,String fileType) {

		if(includeCache.containsKey(fileType)){
			//对token针对html文件进行过滤
			if("html".equals(fileType)){

				String token = getToken(httpServletRequest);
				if(StringUtils.isBlank(token)){
					LOG.info("tokenid为空，不对当前html[" + httpServletRequest.getRequestURI() + "]请求进行缓存");
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Takes the text after the last dot of the whole path, lowercased: "/x/App.JS" gives "js",
	 * while "/a.b/c" gives "b/c", which matches no type.
	 */
	private String getFileType(String path) {

		String fileType = "";
		int fileTypeIndex = path.lastIndexOf(".");
		if(fileTypeIndex != -1) {
			fileType = path.substring(fileTypeIndex + 1).toLowerCase();
		}
		return fileType;
	}

	/**
	 * The Content-Type lookup succeeds because isStaticFile already accepted fileType. max-age
	 * defaults to 21600 seconds (six hours) unless the cache.control.max.age system property is
	 * set. The host and service headers are skipped only when security.hideServerInfo is "true".
	 */
	private void writeResponse(File currentFile,String fileType,HttpServletResponse httpServletResponse,String cacheHitTip){
		String maxAge = System.getProperty("cache.control.max.age","21600");
		httpServletResponse.setContentType(includeCache.get(fileType));
		httpServletResponse.setHeader("Cache-Control","max-age="+maxAge);
		httpServletResponse.setHeader("Resource-Cache",cacheHitTip);
		if(!"true".equals(ServerProps.getProperty("security.hideServerInfo","false"))){
			httpServletResponse.setHeader("current-server", IPUtil.getHostIP()+":"+ServerProps.getProperty("server.port"));
			httpServletResponse.setHeader("current-servername", ServerProps.getProperty("server.vipaddress"));
		}
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(currentFile);
			OutputStream os = httpServletResponse.getOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			int writtenContentLength = 0;
			// Copies the file in 8 KB chunks while counting the bytes. An IOException is logged
			// and not rethrown, and the file is closed in the finally block.
			while ((len = fis.read(buffer)) != -1) {
				writtenContentLength += len;
				os.write(buffer, 0, len);
			}
			httpServletResponse.setContentLength(writtenContentLength);

		} catch (IOException e) {
			LOG.error("DapResourceCacheFilter writeResponse  error:"+e.getMessage(),e);
		}finally {
			try {
				if(fis!=null){
					fis.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * flushBuffer commits the plain-text 404 so that later steps cannot change it.
	 */
	private void write404Response(HttpServletResponse httpServletResponse,String path){
		try {
			httpServletResponse.setContentType("text/plain;charset=utf-8");
			httpServletResponse.setHeader("Resource-Cache","NOTFOUNDHIT");
			if(!"true".equals(ServerProps.getProperty("security.hideServerInfo","false"))){
				httpServletResponse.setHeader("current-server", IPUtil.getHostIP()+":"+ServerProps.getProperty("server.port"));
				httpServletResponse.setHeader("current-servername", ServerProps.getProperty("server.vipaddress"));
			}
			httpServletResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
			httpServletResponse.getWriter().write("从当前服务解压的静态资源中找不到对应资源:"+path+"，设置为404返回");
			httpServletResponse.flushBuffer();

		} catch (IOException e) {
			LOG.error("DapResourceCacheFilter write404Response  error:"+e.getMessage(),e);
		}
	}


	/**
	 * 过滤不需要缓存的
	 * @param path 请求路径
	 * @return 是否不需要缓存
	 */
	private boolean isNotNeedCache(String path){

		boolean isNotNeed = false;

		Set<String> keys = excludeCache.keySet();
		for(String str:keys){
			if(path.indexOf(str)>-1){
				isNotNeed = true;
				break;
			}
		}
		return isNotNeed;
	}

	/**
	 * 获取request中tokenId
	 *
	 * @param request 请求
	 * @return tokenId
	 */
	public static String getToken(HttpServletRequest request) {
		// Tries the header, the ecpDataContext.tokenId parameter, the first cookie named ecp_token
		// or ecpDataContext.tokenId in any case, and then the ecp_token parameter. A blank value
		// counts as missing, and the last lookup is returned, which may be null.
		String token = request.getHeader("ecpDataContext.tokenId");
		if (token == null || token.trim().length() == 0) {
			token = request.getParameter("ecpDataContext.tokenId");
		}
		if (token == null || token.trim().length() == 0) {
			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					if ("ecp_token".equalsIgnoreCase(cookies[i].getName()) || "ecpDataContext.tokenId".equalsIgnoreCase(cookies[i].getName())) {
						token = cookies[i].getValue();
						break;
					}
				}
			}
		}
		if (token == null || token.trim().length() == 0) {
			token = request.getParameter("ecp_token");
		}
		return token;
	}


	/**
	 * Accepts a request whose own path or m_vipaddress parameter names a known vip. For component
	 * paths it also accepts a known vip in the Referer, unless the request's own vip is present
	 * but unknown.
	 */
	private boolean isSelfVip(HttpServletRequest httpRequest) {
		String pathURI = getURI(httpRequest);
		if(pathURI != null) {
			String refererVipAddress = this.getVipAddress(pathURI);
			if(refererVipAddress!=null && VIP_ADDRESS.contains(refererVipAddress)) {
				return true;
			}
		}
		//NECP非框架组件js、css
		if(pathURI.indexOf("/assets/std/") >-1 || pathURI.indexOf("/assets/necp/") >-1 || pathURI.indexOf("/assets/components/")>-1
				 || pathURI.indexOf("/scripts/ecp.starter.js")>-1 || pathURI.indexOf("/themes/style.css") >-1)  {
			String currentVipAddress = this.getVipAddress(pathURI);
			if(currentVipAddress!=null && !VIP_ADDRESS.contains(currentVipAddress)) {
				return false;
			}
			String referer = httpRequest.getHeader("Referer");
			if(referer!=null) {
				String vipaddress = this.getVipAddress(referer);
				if(vipaddress!=null && VIP_ADDRESS.contains(vipaddress)) {
					return true;	
				}							
			}
		}
		return false;
	}

	/**
	 * Returns the URI without the context path, plus "?query" with square brackets as %5B and %5D.
	 * If the substring throws, it falls back to the servlet path.
	 */
	private String getURI(HttpServletRequest httpRequest){
		String contextPath = httpRequest.getContextPath();
		String uri = "";
		try{
			uri = httpRequest.getRequestURI().substring(contextPath.length());
		}catch(Exception e){
			uri = httpRequest.getServletPath();
		}
		String queryString = httpRequest.getQueryString();
		if(queryString != null && queryString.trim().length()>0){
			uri += "?";
			if(queryString.contains("[") && queryString.contains("]")){
				uri += queryString.replaceAll("\\[", "%5B").replaceAll("\\]", "%5D");
			}else{
				uri += queryString;
			}
		}
		return uri;
	}

	/**
	 获取vipaddress
	 *
	 * @param url 地址
	 * @return vipaddress
	 */
	protected String getVipAddress(String url) {

		// Example: "/ctx/app/mapp/svc/js/a.js?x=1" drops the query and joins the segment before
		// "/mapp/" ("/app") with the one after it ("svc"), giving "/app/mapp/svc". The result is
		// null when no "/" comes before the mark or after that segment.
		String vipAddress = null;
		String uri = url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url;
		int index = uri.indexOf(MAPP_MARK);
		if (index > -1) {
			String s1 = uri.substring(0, index);
			int i = s1.lastIndexOf("/");
			if (i == -1) {
				return null;
			}
			s1 = s1.substring(i);
			String s2 = uri.substring(index + MAPP_MARK.length(), uri.length());
			i = s2.indexOf("/");
			if (i == -1) {
				return null;
			}
			s2 = s2.substring(0, i);
			vipAddress = s1 + MAPP_MARK + s2;
		}else {
			// Without "/mapp/" the m_vipaddress value up to the next "&" is used, so
			// "a.js?m_vipaddress=svc&v=1" gives "svc". A match at index 0 is ignored.
			int paramIndex = url.indexOf("m_vipaddress=");
			if(paramIndex >0) {
				vipAddress = url.substring(paramIndex+"m_vipaddress=".length());
				int otherParIndex = vipAddress.indexOf("&");
				if(otherParIndex != -1) {
					vipAddress = vipAddress.substring(0, otherParIndex);
				}
			}
		}
		return vipAddress;
	}

	private boolean isStaticComponentUrl(String removeContextPath) {
		return removeContextPath.indexOf("/assets/std/") > -1 || removeContextPath.indexOf("/assets/necp/") > -1 || removeContextPath.indexOf("/assets/components/") >-1 
				  || removeContextPath.indexOf("/scripts/ecp.starter.js")>-1 	||removeContextPath.indexOf("/themes/style.css") >-1;
	}
	
	private boolean isContainMapp(HttpServletRequest httpRequest) {
		String requestUrl = httpRequest.getRequestURI();
		String queryString = httpRequest.getQueryString();
		String referer = httpRequest.getHeader("Referer");
		if(!StringUtils.isBlank(requestUrl) && requestUrl.contains(MAPP_MARK)) {
			return true;
		}
		if(!StringUtils.isBlank(queryString) && queryString.contains(MAPP_MARK)) {
			return true;
		}
		if(!StringUtils.isBlank(referer) && referer.contains(MAPP_MARK)) {
			return true;
		}
		return false;
	}
}

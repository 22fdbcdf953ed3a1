/*
 * Relays an incoming servlet request to another server over HttpURLConnection and streams the
 * reply back. processAndReturn rebuilds the query from the servlet parameters, reads a POST body
 * and decides whether the parameters travel in the URL or the body. It retries on exceptions or
 * 5xx statuses, copies response headers plus a ds_flag header, then streams a 200 body to the
 * client while also returning it as a UTF-8 string. Failures end as a 503: a refused connection
 * writes a message or redirects page requests to an error page, anything else sets an
 * internal_error header.
 */
package com.syrotro.ecp.core.mapp.filter;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.token.TokenHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * http client <br/>
 */
public class HttpURLConnectionUtil {
	private static final Log log = LogFactory.getLog(HttpURLConnectionUtil.class);
	/**
	 * Header set to "true" on every relayed request.
	 */
	public static final String MAPP_STANDALONE = "mapp.standAlone";
	/**
	 * 100 KiB chunk size for reading both the request body and the upstream response.
	 */
	private static final int BUFFER_SIZE = 1024 * 100;
	private static final String DEFUALT_ENCODER = "UTF-8";

	/**
	 * retry is the maximum number of attempts; with retry of zero or less no request is sent,
	 * urlConnection stays null and the resulting NullPointerException ends in the 503 path.
	 * Returns the body only for a 200 reply, otherwise null.
	 */
	public static String processAndReturn(HttpServletRequest request, HttpServletResponse httpResponse, ServerInfo info,String uri, int retry,boolean getEncodeTwicePrevent) throws IOException {
		// The original query is dropped because its parameters come back through params(), which
		// would otherwise send them twice.
		if(uri.indexOf("?")>-1){
			uri=uri.substring(0,uri.indexOf("?"));
		}
		System.currentTimeMillis();
		InputStream in = null;
		OutputStream os = null;
		try {
			String params = params(request,getEncodeTwicePrevent);
			// body
			byte[] body = bodyByte(request);
			// 是否当参数写入uri中
			boolean paramsInUri = false;
			byte[] writeBody = null;
			// method
			String method = request.getMethod();
			// Example: a POST whose encoded parameters reach 3000 characters sends them as the
			// body; the same POST with a non-empty raw body throws IllegalStateException, which
			// the outer catch turns into a 503. A GET always keeps its parameters in the URL.
			boolean get = method.equalsIgnoreCase("get");
			/**
			 * 处理逻辑:
			 * 1.当get请求或参数小于2K时,参数放在uri,body作为请求体写出;
			 * 2.否则参数写入请求体,此时若还有body则抛出异常
			 */
			if (get || params.length() < 2 * 1024) {
				if (StringUtils.isNotEmpty(params)) {
					uri += "?" + new String(params);
				}
				// Reset here; a raw body is attached below only when the parameters went into the
				// URL.
				writeBody=null;
				paramsInUri=true;
			} 
			if( body!=null&& body.length>0){
				if(paramsInUri){
					writeBody = body;
				}else{
					throw new IllegalStateException("请求异常,参数超长同时具有附件.");
				}
			}
			// URL-encoded text is plain ASCII, so getBytes with the platform charset gives the
			// same bytes.
			if(!paramsInUri){
				//参数过长,写入请求体
				writeBody  = params.getBytes();
			}
			//此时writebody已经输入完成
			if (isCirclePreventFlag(request)) {
				// Any non-empty step header refuses the request, and the outer catch turns the
				// exception into a 503.
				throw new IllegalStateException("循环请求:"+uri+"&"+request.getQueryString());
			}
			//此处处理重试
			int statusCode = 599;
			int attempt = 0;
			HttpURLConnection urlConnection = null;
			while (attempt < retry && (statusCode >= 500)) {
				attempt++;
				try {
					//每次都重新建立链接
					urlConnection = getConnection(uri);
					urlConnection.setRequestMethod(method);
					setRequestHeaders(request, urlConnection);
					urlConnection.setUseCaches(false);
					urlConnection.setConnectTimeout(MappConst.HTTP_CONNECT_TIMEOUT);
					urlConnection.setReadTimeout(MappConst.HTTP_READ_TIMEOUT);
					// setDoOutput must precede getOutputStream; without a body no output stream is
					// opened.
					if(writeBody!=null&&writeBody.length>0){
						urlConnection.setDoOutput(true);
						urlConnection.getOutputStream().write(writeBody);
						urlConnection.getOutputStream().flush();
						urlConnection.getOutputStream().close();	
					}
					// 此处才阻塞
					statusCode = urlConnection.getResponseCode();
				} catch (Throwable ex) {
					// Only the last attempt's exception escapes: a ConnectException goes to
					// responseConError, anything else to the 503 internal_error path.
					if (attempt >= retry) {
						throw ex;
					}
					// statusCode here is still the previous attempt's value, or 599 on the first.
					log.info("http 请求失败，重试("+attempt+"),status("+statusCode+"):" + uri);
				}
			}
			// Content type is copied here because setResponseHeader leaves Content-Type out.
			httpResponse.setContentType(urlConnection.getContentType());
			httpResponse.setStatus(statusCode);
			// response header
			setResponseHeader(urlConnection, httpResponse, request, info, uri,get);
			int bytesRead = 0 ;
			//边读边写出到响应,同时收集全部内容
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			String result = null;
			// Only a 200 body is relayed; other statuses send status and headers only and return
			// null.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				in = urlConnection.getInputStream();
				os = httpResponse.getOutputStream();
				len = in.read(buffer);
				// Each chunk is copied because buffer is reused by the next read; the chunks are
				// joined after the loop, e.g. reads of 102400 and 20480 bytes give a 122880-byte
				// result.
				LinkedList<byte[]> list = new LinkedList<>();
				while (len > 0) {
					//分段写出
					bytesRead += len ;
					os.write(buffer, 0, len);
					byte[] b = new byte[len];
					System.arraycopy(buffer, 0, b, 0, len);
					list.add(b);
					len = in.read(buffer);
				} 
				byte[] all = new byte[bytesRead];
				int copy = 0;
				for (byte[] b : list) {
					System.arraycopy(b, 0, all, copy, b.length);
					copy += b.length;
				}
				// Decoded as UTF-8 whatever charset the upstream content type names.
				result = new String(all,"UTF-8");
				os.flush();
			}
			return result;
		} catch (ConnectException e) {
			String host = info.getIpAddress() + ":" + info.getPort();

			responseConError(httpResponse,request, e.getMessage(),info);
			log.error("http请求失败：", e);
			return null;
		} catch (Throwable e) {
			log.error("http请求失败：", e);
			responseError(httpResponse, "rdFail " + e.getMessage(), HttpServletResponse.SC_SERVICE_UNAVAILABLE, info);
			return null;

		} finally {
			// Closing os also closes the client response stream.
			if (in != null) {
				in.close();
			}
			if (os != null) {
				os.close();
			}
		}

	}

	/**
	 * Builds name=value pairs joined by &, repeating a name for each of its values, e.g.
	 * a=1&a=2&b=x, with both parts URL-encoded as UTF-8.
	 */
	private static String params(HttpServletRequest request,boolean getEncodeTwicePrevent) throws IOException {
		StringBuilder sb = new StringBuilder(1024);
		Enumeration<String> parameEnum = request.getParameterNames();
		String method = request.getMethod();
		boolean first = true;
		// Exact upper-case match; POST values are never decoded again.
		boolean isPost = "POST".equals(method);
		while (parameEnum.hasMoreElements()) {
			String paramName = parameEnum.nextElement();
			for (String rawValue : request.getParameterValues(paramName)) {
			String paramValue = "";
			if(isPost){
				paramValue =rawValue;
			}else{
				// With getEncodeTwicePrevent set, a value is decoded once more before encoding, so
				// one the container delivers as "a%20b" is sent as "a+b" instead of "a%2520b".
				if(getEncodeTwicePrevent){
					paramValue = URLDecoder.decode(rawValue,DEFUALT_ENCODER);
				}else{
					paramValue =rawValue;
				}
			}
			
			if (!first) {
				sb.append("&");
			} else {
				first = false;
			}
			sb.append(URLEncoder.encode(paramName,DEFUALT_ENCODER)).append("=").append(URLEncoder.encode(paramValue,DEFUALT_ENCODER));
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the whole POST body into one array, empty when there is no body; any other method gets
	 * null. Read failures are rethrown as IOException and the stream is closed in finally.
	 */
	private static byte[] bodyByte(HttpServletRequest request) throws IOException {
		String method = request.getMethod();
		boolean isPost = "POST".equals(method);
		if (isPost) {
			List<byte[]> bList = new LinkedList<>();
			int length = 0;
			InputStream in = null;
			try {
				in = request.getInputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				int i = in.read(buffer);
				while (i > 0) {
					length += i;
					byte[] tmp = new byte[i];
					System.arraycopy(buffer, 0, tmp, 0, tmp.length);
					bList.add(tmp);
					i = in.read(buffer);
				}
				byte[] all = new byte[length];
				int index = 0;
				for (byte[] b : bList) {
					System.arraycopy(b, 0, all, index, b.length);
					index += b.length;
				}
				String debug = new String(all);
				log.debug(debug);
				return all;
			} catch (Throwable t) {
				log.error(t);
				throw new IOException(t);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
		return null;
	}

	private static boolean isCirclePreventFlag(HttpServletRequest request) {
		return !StringUtils.isEmpty(request.getHeader("step"));
	}

	/**
	 * The token comes from TokenHolder's current value; the request argument is not consulted.
	 */
	private static String token(HttpServletRequest request) {
		return TokenHolder.INSTANCE.getToken();
	}

	/**
	 * Sets status, content type, the internal_error header and ds_flag, then closes the output
	 * stream without writing a body; a null response does nothing.
	 */
	private static void responseError(HttpServletResponse httpResponse, String errorMessage, int statuscode, ServerInfo info) throws IOException {
		if (httpResponse == null) {
			return;
		}
		try {
			
			httpResponse.setStatus(statuscode);
			httpResponse.setContentType("text/json;charset=UTF-8");
			httpResponse.setCharacterEncoding("UTF-8");
			httpResponse.setHeader("internal_error", errorMessage);
			setDsFlag(httpResponse, info, info.getIpAddress() + ":" + info.getPort());

		} catch (Throwable t) {
			log.error("http响应失败：", t);
		} finally {
			if (httpResponse.getOutputStream() != null) {
				httpResponse.getOutputStream().close();
			}
		}
	}
	/**
	 * 设置ds_flag
	 * @param httpResponse
	 * @param info
	 * @param flag
	 */
	private static void setDsFlag(HttpServletResponse httpResponse,ServerInfo info,String flag){
		setResponseDsFlag(httpResponse, flag);
	}
	/**
	 * A null info is replaced by a blank one so the message can still be built: the prefix, then
	 * ip:port, then the vip address with no separator, each part only when non-empty.
	 */
	private static void responseConError(HttpServletResponse httpResponse, HttpServletRequest request, String message, ServerInfo info) throws IOException {
		if (httpResponse == null) {
			return;
		}
		if(info == null){
			info = new ServerInfo();
			info.setIpAddress("");
			info.setPort(0);
			info.setVipAddress("");
		}
		try {
			StringBuilder infoMess  =new StringBuilder("服务不可用:");
			if(StringUtils.isNotEmpty(info.getIpAddress())){
				String ip = info.getIpAddress() + ":" + info.getPort();
				infoMess.append(ip);
			}
			if(StringUtils.isNotEmpty(info.getVipAddress())){
				String vip = info.getVipAddress();
				infoMess.append(vip);
			}
			String errorMess = infoMess.toString();
			int status = HttpServletResponse.SC_SERVICE_UNAVAILABLE;
			httpResponse.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			// Requests whose URI contains .html or .shtml are redirected to an error page carrying
			// the message in dd, and sendRedirect replaces the 503 with a 302; other requests get
			// the message as a 503 body.
			if(request.getRequestURI().indexOf(".html") == -1 && request.getRequestURI().indexOf(".shtml") == -1){
				responseErrorMessage(httpResponse,errorMess,status, info);
			}else{
				httpResponse.sendRedirect("/grm/errorInfo/error.html?dd="+ URLEncoder.encode(errorMess,DEFUALT_ENCODER));
			}
		} catch (Throwable t) {
			log.error("http响应失败：", t);
		} finally {
			if (httpResponse.getOutputStream() != null) {
				httpResponse.getOutputStream().close();
			}
		}
	}
	/**
	 * Writes the message as a UTF-8 text/html body with the given status, then closes the stream.
	 */
	private static void  responseErrorMessage(HttpServletResponse httpResponse, String errorMessage, int statuscode, ServerInfo info) throws IOException {
		if (httpResponse == null) {
			return;
		}
		try {
			
			httpResponse.setStatus(statuscode);
			httpResponse.setContentType("text/html;charset=UTF-8");
			httpResponse.setCharacterEncoding("UTF-8");
			httpResponse.getOutputStream().write(errorMessage.getBytes(DEFUALT_ENCODER));
			httpResponse.getOutputStream().flush();

		} catch (Throwable t) {
			log.error("http响应失败：", t);
		} finally {
			if (httpResponse.getOutputStream() != null) {
				httpResponse.getOutputStream().close();
			}
		}
	}

	/**
	 * Set-Cookie values are added one header each, since merging would fuse separate cookies;
	 * other repeated headers are joined with "; ". The null-named status line entry is skipped by
	 * the empty-name check.
	 */
	private static void setResponseHeader(HttpURLConnection urlConnection, HttpServletResponse httpResponse, HttpServletRequest httpRequest, ServerInfo info,String urlString,boolean isGet) {
		HashMap<String, String> headers = new HashMap<String, String>();
		Map<String, List<String>> map = urlConnection.getHeaderFields();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			String name = entry.getKey();
			List<String> values = entry.getValue();
			if (StringUtils.isNotEmpty(name)) {
				if ("Set-Cookie".equalsIgnoreCase(name)) {
					for (String value : values) {
						httpResponse.addHeader(name, value);
					}
					continue;
				}
				// 同名头的多个值以"; "连接
				StringBuilder sb = new StringBuilder(1000);
				boolean first = true;
				for (String value : values) {
					if (!first) {
						sb.append("; ");
					}
					sb.append(value);
					first = false;
				}
				headers.put(name, sb.toString());
			}
		}
		// Length and transfer encoding are left to the servlet container, which frames the body
		// itself; Content-Type is set by the caller, and Server and X-Powered-By are dropped.
		// Names are compared in lower case.
		Set<String> exclude = new HashSet<String>();
		exclude.add("Transfer-Encoding".toLowerCase());
		exclude.add("Content-Type".toLowerCase());
		exclude.add("Content-Length".toLowerCase());
		exclude.add("Server".toLowerCase());
		exclude.add("X-Powered-By".toLowerCase());
		for (String name : headers.keySet()) {
			if (exclude.contains(name.toLowerCase())) {
				continue;
			}
			String value = headers.get(name);
			httpResponse.setHeader(name, value);
		}
		boolean isPerformanceMode = false;
		
		if(isGet && isPerformanceMode){
			int secs = 3600;
			String invalidtime = System.getProperty("syrotro.ecp.clientcache.invalidtime");
			if(invalidtime!= null){
				try{
					secs =Integer.parseInt(invalidtime);
				}catch(Exception e){
					
				}
			}
			httpResponse.setHeader("Cache-Control", "max-age="+secs);
			// stamp of this page
			long lastModified = urlConnection.getLastModified();
			// get the content length of this page
			int contentLength = urlConnection.getContentLength();
			// store these values in variables for later
			String etag = null;
			if(lastModified !=-1 && contentLength !=-1 ){
				etag = "W/\"" + contentLength + '-' + lastModified + "\"";
			}
			String ifNoneMatch = httpRequest.getHeader("If-None-Match");
			// compare values for ETags
			if ((null != ifNoneMatch) && (null != etag)) {
				if (ifNoneMatch.indexOf(etag) != -1) {
					httpResponse.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				}
			}
			// get the last modified time of the requested doc
			long ifModifiedSince = httpRequest.getDateHeader("If-Modified-Since");
			// if it is already in the cache and hasn't changed since the last
			// request,
			// then send 304.
			if ((ifModifiedSince > -1) && (lastModified > 0) && (lastModified <= (ifModifiedSince + 999))) {
				httpResponse.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			}
		}else {
			httpResponse.setHeader("Cache-control", "no-store");
		}

		// ds_flag carries the relayed URL here, unless setResponseDsFlag hides it.
		setDsFlag(httpResponse, info, urlString);
	}

	/**
	 * Both branches open the connection with URL.openConnection; a URL whose scheme does not yield
	 * an HTTP connection fails the cast with ClassCastException.
	 */
	private static HttpURLConnection getConnection(String urlString) throws MalformedURLException, IOException {
		Object connection = null;
		try {
		    Class<?> clazz = ClassLoader.getSystemClassLoader().loadClass("sun.net.www.protocol.http.HttpURLConnection");
		    if (clazz != null) 
		    	connection = (HttpURLConnection) new URL(urlString).openConnection();
		}catch(ClassNotFoundException ex){
			connection = (HttpURLConnection) new URL(urlString).openConnection();
		}
		return (HttpURLConnection) connection;
	}

	/**
	 * Copies every incoming header; repeated values are joined with ", ", except cookie which uses
	 * "; " as in a Cookie header. The three fixed properties set after the loop replace any copied
	 * header of the same name.
	 */
	private static void setRequestHeaders(HttpServletRequest request, HttpURLConnection urlConnection) {
		// set request headers
		HashMap<String, String> headers = new HashMap<String, String>();
		Enumeration<String> nameEnu = request.getHeaderNames();
		while (nameEnu.hasMoreElements()) {
			String name = nameEnu.nextElement();
			Enumeration<String> valueEnu = request.getHeaders(name);
			while (valueEnu.hasMoreElements()) {
				String value = valueEnu.nextElement();
				String prev = headers.get(name);
				headers.put(name, prev == null ? value : prev + ("cookie".equalsIgnoreCase(name) ? "; " : ", ") + value);
			}
		}
		for (String name : headers.keySet()) {
			String value = headers.get(name);
			urlConnection.setRequestProperty(name, value);
		}
		// 在多种系统中，客户端多种多样
		urlConnection.setRequestProperty("User-Agent", "java/");
		urlConnection.setRequestProperty("ecp_token", token(request));
		urlConnection.setRequestProperty(MAPP_STANDALONE, "true");
	}

	/**
	 * The header is set unless security.hideServerInfo is exactly "true"; when absent it defaults
	 * to "false".
	 */
	public static void setResponseDsFlag(HttpServletResponse httpResponse, String flag) {
		if (!"true".equals(ServerProps.getProperty("security.hideServerInfo","false"))) {
			httpResponse.setHeader("ds_flag", flag);
		}
	}
}

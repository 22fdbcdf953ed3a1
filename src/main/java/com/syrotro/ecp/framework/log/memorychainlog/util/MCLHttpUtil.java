/*
 * HTTP helpers for the log component. Each non-loopback IPv4 address of the host is gathered once
 * at class load. These addresses, the port system properties and the request's context path make a
 * server URL, which is written to response headers together with the current log id. GET and POST
 * requests go through HttpURLConnection, with timeouts taken from MCLPropertyUtil; the response
 * body comes back as one string, or as an empty or partial string after a logged failure. The
 * class can also stream a file as a download attachment, and it classifies a path as REST when its
 * last segment has no file extension.
 */
package com.syrotro.ecp.framework.log.memorychainlog.util;

import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MCLHttpUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(MCLHttpUtil.class);
	/**
	 * Filled only by the static initializer and only read afterwards. HashSet iteration order is
	 * unspecified.
	 */
	private static final Set<String> IP_SET = new HashSet<>();
	
	public static final String	LOCALHOST  = "localhost";
    public static final String	LOCALHOST2 = "127.0.0.1";

	private static final String UTF_8 = "utf-8";

    static {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!(inetAddress == null || (!(inetAddress instanceof Inet4Address)))) {
                        String ip = inetAddress.getHostAddress();
                        if (!(LOCALHOST.equalsIgnoreCase(ip)
                                || LOCALHOST2.equalsIgnoreCase(ip))) {
                            IP_SET.add(ip);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Addresses gathered before the failure are kept. An empty set makes getHostIP return
            // "localhost".
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("[memorychainlog] getip error", e);
            }
        }
    }

    /**
     * 禁止构造
     */
    private MCLHttpUtil() {
    }

    /**
     * 获取机器ip
     * 
     * @return ip
     */
    public static String getHostIP() {
        if (IP_SET.isEmpty()) {
            return LOCALHOST;
        }
        // The mapp.clientRegisterIP system property is consulted only when several addresses
        // exist. With a single address it is ignored.
        if (IP_SET.size() > 1) {
            String clientIP = System.getProperty("mapp.clientRegisterIP");
            if (clientIP != null) {
                return clientIP;
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("[memorychainlog] ipList[" + convertSetToString(IP_SET) + "],use random ip");
            }
        }
        // With several addresses and no override, the pick is whichever comes first in HashSet
        // order.
        return IP_SET.iterator().next();
    }

    public static Integer getPort() {
        String port = System.getProperty("server.port");
        // The lookup order is server.port, then server.httpsPort, then 0. The value is not
        // trimmed, so " 8080" passes the blank check and Integer.valueOf then throws
        // NumberFormatException.
        if (StringUtils.isBlank(port)) {
            /*
             * 获取不到 server.port 时，从 server.httpsPort 获取一次
             */
            port = System.getProperty("server.httpsPort");
            if (StringUtils.isBlank(port)) {
                return 0;
            }
        }
        return Integer.valueOf(port);
    }

    public static String getServerContextPath(HttpServletRequest httpRequest) {
        return httpRequest.getContextPath();
    }

    public static String getApplication() {
        String applicationName = System.getProperty("server.vipaddress");
        // May return null when neither property is set.
        if (StringUtils.isBlank(applicationName)) {
            applicationName = System.getProperty("spring.application.name");
        }
        return applicationName;
    }

    public static void setIpToHttpResponse(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
        String ip = getHostIP();
        Integer port = getPort();
        String contextPath = getServerContextPath(httpRequest);
        String responseUrl = "http://" + ip + ":" + port + contextPath;
        
        httpResponse.setHeader("mclserverurl", responseUrl);
        
        httpResponse.setHeader("mclogid", MCLogHolder.INSTANCE.getMCLogId());
    }
    
    public static String doGet(String url, String param, Map<String, String> headers) {
		// Stays empty on failure, or keeps the lines read before the exception. An error therefore
		// looks like an empty or short body to the caller.
		String result = "";
		BufferedReader in = null;
		HttpURLConnection conn = null;
		String httpUrl = "";
        try {
			if(StringUtils.isBlank(param)){
				httpUrl = url;
			}else{
				if(url.indexOf("?")>-1){
					httpUrl = url+"&"+param;
				}else{
					httpUrl=url+"?"+param;
				}
			}
			conn = createUrlConnection(httpUrl, headers);
	        conn.connect();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// readLine drops line terminators, so a multi-line body is joined without
				// newlines.
				result += line;
			}
        } catch (Exception e) {
		    LOGGER.error("[memorychainlog] 发送GET["+httpUrl+"]请求出现异常:" + e.getMessage(), e);
		} finally {
			closeDoGetAndPost(null, in, conn);
		}
        if(LOGGER.isDebugEnabled()){
		    // Only the parameter length is logged, not its content. The headers are logged in full
		    // as JSON.
		    LOGGER.debug("[memorychainlog]  HttpUtil.doGet set url:"+url + ",param:" + (StringUtils.isEmpty(param)?"0":param.length())+
		    			 ", set header" + JSON.toJSONString(headers) +",result:" + result);
        }
		return result;
	}

	public static String doPost(String url, String param,String body, Map<String, String> headers) {
		byte[] bytes = null;
		// Null, empty or whitespace-only bodies become a null array, which the byte overload sends
		// as an empty body.
		if(!StringUtils.isBlank(body)){
			try {
				bytes = body.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return doPost(url,param,bytes, headers);
	}
	
	// 发送 POST请求
	public static String doPost(String url, String param,byte[] body, Map<String, String> headers) {
		String result = "";
		DataOutputStream out = null;
		BufferedReader in = null;
		HttpURLConnection conn = null;
		String httpUrl = "";
		try {
			if(StringUtils.isBlank(param)){
				httpUrl = url;
			}else{
				if(url.indexOf("?")>-1){
					httpUrl = url+"&"+param;
				}else{
					httpUrl=url+"?"+param;
				}
			}
			conn = createUrlConnection(httpUrl,headers);
			// No request method is set explicitly. With doOutput enabled, the JDK connection sends
			// the request as POST once the output stream is used.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			// The output stream is opened and flushed even without a body, so a zero-length body
			// is sent.
			if(body != null){
				out.write(body);
			}
			out.flush();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
		    LOGGER.error("[memorychainlog] 发送POST["+httpUrl+"]请求出现异常:" + e.getMessage(), e);
		} finally {
			closeDoGetAndPost(out, in, conn);
		}
		if(LOGGER.isDebugEnabled()){
		    LOGGER.debug("[memorychainlog]  HttpUtil.doPost url:"+url + ",param:" + (StringUtils.isEmpty(param)?"0":param.length())+ ",body:" + (body == null?"0":body.length)+ ", set header" + JSON.toJSONString(headers) +",result=" + result);
        }
		return result;
	}
	
	private static HttpURLConnection createUrlConnection(String url,Map<String, String> headers) throws Exception{
		HttpURLConnection conn = getConnection(url);
		if (url.startsWith("https")){
			// A new context per connection. Null key and trust managers make it use the JVM's
			// default trust store.
			SSLContext sc = SSLContext.getInstance("SSL");
			// 使用默认的证书校验
			sc.init(null, null, new java.security.SecureRandom());
			((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
		}
		conn.setUseCaches(false);
		conn.setRequestProperty("accept", "*/*");
		conn.setRequestProperty("connection", "Keep-Alive");
		// Entries in headers are applied afterwards and replace these defaults, so a caller can
		// override Content-Type.
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
		conn.setRequestProperty("User-Agent", "java/");	
		if(headers != null){
			for (String name: headers.keySet()) {
				String value = headers.get(name);
				conn.setRequestProperty(name, value);
			}
		} 
		// Timeouts are read from MCLPropertyUtil each time a connection is created.
		conn.setConnectTimeout(MCLPropertyUtil.getMemoryChainLogHttpConnectTimeout());
		conn.setReadTimeout(MCLPropertyUtil.getMemoryChainLogHttpReadTimeout());
		return conn;
	}
	
	
	private static void closeDoGetAndPost(DataOutputStream out,BufferedReader in,HttpURLConnection conn){
		// IOExceptions are logged and not rethrown, so cleanup never replaces the result returned
		// by doGet or doPost.
		try{
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			if(conn != null){
				conn.disconnect();
			}
		}catch(IOException ex){
			LOGGER.error("[memorychainlog] http资源回收异常！", ex);
		}
	}
	
	private static HttpURLConnection getConnection(String urlString) throws IOException {
	     Object o=null;
	     try{
	    	 // Both branches open the connection the same way, so the result does not depend on
	    	 // whether the class is found. A non-HTTP URL fails the cast with ClassCastException.
	    	 Class<?> clazz=ClassLoader.getSystemClassLoader().loadClass("sun.net.www.protocol.http.HttpURLConnection");
		     if(clazz != null){
		    	 o=(HttpURLConnection)new URL(urlString).openConnection();
		     }
	     }catch(ClassNotFoundException ex){
	    	 o=(HttpURLConnection)new URL(urlString).openConnection();
	     }
	     return (HttpURLConnection)o;
	}
	
	public static void download(String fileName,String path,HttpServletResponse response){
		String zipFileName = fileName;
		// A null or empty name falls back to "memorychainlog.zip".
		if(StringUtils.isEmpty(fileName)){
			zipFileName = "memorychainlog.zip";
		}
		response.setHeader("content-type", "application/octet-stream");
		response.setContentType("application/octet-stream");
		try {
			// URLEncoder uses form encoding, so "my log.zip" is sent as "my+log.zip".
			String fName = URLEncoder.encode(zipFileName, "UTF-8");
			response.setHeader("content-disposition", "attachment;filename="+fName);
			try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(path))) {
				// The whole file is buffered in memory, sized by available().
				byte[] datas = new byte[is.available()];
				is.read(datas);
				OutputStream out = response.getOutputStream();
				out.write(datas);
				out.flush();
				// Closes the response output stream, so nothing more can be written to the
				// response. Any failure is logged and not rethrown, and headers may already be set
				// by then.
				out.close();
			}
		} catch (Exception e) {
			LOGGER.error("[memorychainlog] download memorychainlog.zip error:"+e.getMessage(), e);
		}
	}
	
	/**
	 * 是否rest接口请求
	 * @param path
	 * @return
	 */
	public static boolean isRest(String path){
		// The split runs before the blank check, so a null path throws NullPointerException.
		String[] path_split_arr = path.split("/");
		// These two script names count as REST even though they end in .js.
		if(!StringUtils.isBlank(path) && (path.endsWith("ecp.state.js")|| path.endsWith("ecp.starter.js"))){
			return true;
		}
		if(path_split_arr.length > 0){
			String strRealPath = path_split_arr[path_split_arr.length - 1];
			// The query string is cut from the last segment before the extension check. For
			// example, "/static/app.js?v=1" yields "app.js", which gives false.
			int fileTypeEndIndex = strRealPath.lastIndexOf("?");
			if(fileTypeEndIndex > -1){
				strRealPath = strRealPath.substring(0,fileTypeEndIndex);
			}
			int fileTypeIndex = strRealPath.lastIndexOf(".");
			// "/api/users" gives true. A one-character path such as "a" gives false. "/" never
			// reaches this line, because its split yields an empty array.
			return fileTypeIndex < 0 && path.length() > 1 ? true : false;
		}
		return false;
	}
	
	private static String convertSetToString(Set<String> set){
        // Comma-joins the addresses for the debug message in getHostIP.
        StringBuilder sb=new StringBuilder();
        for(String l:set){
            if(sb.length()>0){
                sb.append(",");
            }
            sb.append(l);
        }
        return sb.toString();
    }
}

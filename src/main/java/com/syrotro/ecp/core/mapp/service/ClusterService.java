/*
 * Serves two actuator endpoints for looking at the cluster. cluster fetches the registry's
 * application list, pulls each instance's ip, port and context path out of the returned XML, calls
 * that instance's /actuator/cluster/info and writes every answer back as a line of plain text.
 * clusterinfo answers those calls with a few settings as key:value pairs, hiding credentials.
 * getDefaultServerUrl and appendEurakaPath choose and normalise the registry base URL.
 */
package com.syrotro.ecp.core.mapp.service;

import com.syrotro.ecp.core.mapp.util.HttpClientUtil;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ClusterService {

	/**
	 * Used for the per-instance info calls; the registry call builds its own client for each
	 * request.
	 */
	private final HttpClientUtil httpClient = HttpClientUtil.getDefaultInstance();

	private static Logger LOGGER = LoggerFactory.getLogger(ClusterService.class);

	@GetMapping("/actuator/cluster")
	public void cluster(HttpServletResponse response) {

		response.setContentType("text/plain");
		// 设置字符编码
		response.setCharacterEncoding("UTF-8");

		// Computed before the try, so a missing mapp.serviceRegisterUrl throws out of the method
		// rather than setting status 500.
		String url = getDefaultServerUrl() + "apps";
		CloseableHttpClient httpclient = null;
		CloseableHttpResponse httpResponse = null;
		try {
			//创建请求
			HttpGet httpGet = new HttpGet(url);
			//用户名密码
			if(url.contains("@")){
				// User and password sit between the first // and the first @, split at the first
				// colon only; with no colon the password is empty.
				int begin = url.indexOf("//");
				int end = url.indexOf("@");
				String credential = url.substring(begin+2,end);
				String[] array = credential.split(":", 2);
				String name = array[0];
				String passowrd = array.length > 1 ? array[1] : "";

				// The credentials go both to the provider and into a preemptive Basic header, so
				// the first request already carries them.
				CredentialsProvider provider = new BasicCredentialsProvider();
		        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name,passowrd);
		        provider.setCredentials(AuthScope.ANY, credentials);
		        //创建客户端
		        httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
		        // 设置http请求的认证信息
		        Header header = BasicScheme.authenticate(credentials, "UTF-8", false);
		        httpGet.addHeader(header);
			}else{
				httpclient = HttpClients.createDefault();
			}

			// In milliseconds: 2 s to connect, 5 s of socket silence, 5 s to lease a pooled
			// connection.
			RequestConfig requestConfig = RequestConfig.custom()
	                .setConnectTimeout(2000)
	                .setSocketTimeout(5000)
	                .setConnectionRequestTimeout(5000)
	                .build();
			httpGet.setConfig(requestConfig);
			httpResponse = httpclient.execute(httpGet);
			int statusCode = httpResponse .getStatusLine().getStatusCode();
			if(statusCode == HttpServletResponse.SC_OK){
				int https = MappConst.getHttpsPort();
        		String prefix = "http://";
        		if(https > 0){
        			prefix = "https://";
    			}

	        	HttpEntity entity = httpResponse.getEntity();
	        	String xml = EntityUtils.toString(entity);
	        	// Each chunk after splitting on <application> is one application; only its first
	        	// <name> is read, and chunks without one are skipped.
	        	String[] array = xml.split("<application>");
	        	for(String s : array){
	        		int beginIndex  = s.indexOf("<name>");
	        		if(beginIndex >= 0) {
	        			int endIndex = s.indexOf("</name>");
	        			if(endIndex > beginIndex) {
	        				String name = s.substring(beginIndex+6, endIndex);
	        				String appName = "";
	        				String contextPath="/";

		        			// The name is read as hyphen-separated parts: appName, the text before
		        			// the first hyphen, only feeds the debug log; the text between the
		        			// first and second hyphen becomes the context path with dots turned
		        			// into slashes and lowercased, otherwise the path stays /.
		        			int index = name.indexOf("-");
		        			if(index>0){
		        				appName = name.substring(0, index);
		        				String end = name.substring(index + 1);

		        				index = end.indexOf("-");
		        				if(index>0){
		        					contextPath = end.substring(0, index);
		        					contextPath = StringUtils.replace(contextPath, ".", "/").toLowerCase();
		        				}
		        			}

		        			index = name.lastIndexOf("-");
		        			if(index>=0){
		        				String port = name.substring(index+1);
		        				int i = name.substring(0, index).lastIndexOf("-");
		        				String ip = name.substring(i+1, index);

		        				String uri = prefix+ip+":"+port+contextPath;
		        				if (LOGGER.isDebugEnabled()) {
				                    LOGGER.debug("appName = " + appName + "uri = " + uri);
				                }

		        				// A failing instance is logged and skipped so the rest are still
		        				// listed; a reply that is exactly 404 is dropped too.
		        				try {
	                        		if(uri.endsWith("/")){
	                        			uri= uri + "actuator/cluster/info";
	                        		}else{
	                        			uri= uri + "/actuator/cluster/info";
	                        		}
	                        		String json = httpClient.doGet(uri);
	                        		if(!"404".equalsIgnoreCase(json)){
	                        			response.getWriter().write(json);
	                        			response.getWriter().write("\r\n");
	                        		}
	                            } catch (Throwable e) {
	                                if (LOGGER.isErrorEnabled()) {
	                                	LOGGER.error(e.getMessage(), e);
	                                }
	                            }
		        			}
	        			}
	        		}
	        	}
            }

		} catch (Throwable e) {
			// A failed registry call or parse sets status 500.
			LOGGER.error(e.getMessage(), e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// Closes the response before the client that produced it; either is null when the
			// failure came first.
			try {
				if(null != httpResponse){
					httpResponse.close();
				}
				if(null != httpclient){
					httpclient.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@GetMapping("/actuator/cluster/info")
	public void clusterinfo(HttpServletResponse response) {
		try {
			// Writes one line of key:value pairs joined by semicolons; a missing property prints
			// as null because of the appended empty string.
			response.getWriter().write("mapp.vipAddress");
			response.getWriter().write(":");
			response.getWriter().write(ServerProps.getProperty("mapp.vipAddress")+"");
			response.getWriter().write(";");

			response.getWriter().write("mapp.serviceRegisterUrl");
			response.getWriter().write(":");
			// User and password in the register URL are masked, and the redis server value is
			// never shown.
			response.getWriter().write(maskCredentials(ServerProps.getProperty("mapp.serviceRegisterUrl")+""));
			response.getWriter().write(";");

			response.getWriter().write("cache.redis.server");
			response.getWriter().write(":");
			response.getWriter().write("***");
			response.getWriter().write(";");

			response.getWriter().write("cache.cluster.enabled");
			response.getWriter().write(":");
			response.getWriter().write(System.getProperty("cache.cluster.enabled")+"");
			response.getWriter().write(";");

			response.getWriter().write("cache.tenant.appid");
			response.getWriter().write(":");
			response.getWriter().write(System.getProperty("cache.tenant.appid")+"");
			response.getWriter().write(";");

			response.getWriter().write("security.check");
			response.getWriter().write(":");
			response.getWriter().write(System.getProperty("security.check")+"");

		} catch (Throwable e) {
		}
	}

	private static String maskCredentials(String value) {
		return value.replaceAll("//[^/@]*@", "//***@");
	}

	/**
	 * A comma-separated list gives one random entry per call: with three URLs and Math.random 0.7
	 * the index is (int) 2.1 = 2, and since random stays below 1 the index never reaches length.
	 */
	private static String getDefaultServerUrl() {

        String serverUrl = System.getProperty("mapp.serviceRegisterUrl");
        if (serverUrl == null || serverUrl.trim().length() == 0) {
             throw new RuntimeException("mapp.serviceRegisterUrl not config");
        }
        if (serverUrl != null && serverUrl.indexOf(",") > 0) {
            String[] urls = serverUrl.split(",");
            double random = Math.random();
            int length = urls.length;
            int index = (int) (random * length);
            serverUrl = urls[index];
        }
        return appendEurakaPath(serverUrl);
    }

	private static String appendEurakaPath(String serverUrl) {
        //如果不是以/eureka/结尾
        if (serverUrl != null && !serverUrl.endsWith("/eureka/")) {
            //如果是以/字符结尾
            if (serverUrl.endsWith("/")) {
                return serverUrl + "eureka/";
            } else {
                return serverUrl + "/eureka/";
            }
        }
        return serverUrl;
    }


}

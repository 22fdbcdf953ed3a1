/*
 * Keeps an in-memory table from vip keys to arrays of addresses, rebuilt every minute by a
 * background timer that posts to a route-list endpoint on a host taken from system properties. The
 * timer starts when the class loads and runs initVipAddressToIp, which calls getGrmRouteinfo,
 * which builds the URL and passes it to doPost. The JSON array reply is parsed into a fresh map
 * that replaces the shared volatile field in one assignment. Readers use that field without locks
 * and see either the old or the new table, never one still being filled.
 */
package com.syrotro.ecp.core.mapp.filter.db;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;

public final class VipRouteGrmUtil{
	
	private VipRouteGrmUtil(){}
	
    /**
     * JSON field names read from each route entry; toString yields the constant name, so the keys
     * looked up are exactly "vip" and "address".
     */
    private enum RouteField{
    	vip,
    	address,
    	stype
    }

    private final static Log LOG = LogFactory.getLog(VipRouteGrmUtil.class);
    private static final String ROUTESETTING_LIST_URL = "/grm/ecp/cache2/RouteSettingServlet?opt=viewRouteList";
    private static final String DEFUALT_ENCODER = "UTF-8";
    /**
     * System property keys for the remote host: ip and port together take priority, otherwise
     * address is used as the whole host part.
     */
    public static final String MAPP_MONOLITH_IP = "mapp.monolith.ip";
    public static final String MAPP_MONOLITH_PORT = "mapp.monolith.port";
    public static final String MAPP_MONOLITH_ADDRESS = "mapp.monolith.address";
    
    /**
     * Timer period in milliseconds: 60 * 1000 = 60000, one reload per minute.
     */
    private static final Long LOAD_PERIOD = 60*1000L;
    
	// key为vip,值为ip地址
	private static volatile Map<String, String[]> vipToIPAddress = new HashMap<String, String[]>();
	
	static{
        // Exceptions are caught inside run because an uncaught one would end the Timer thread and
        // stop every later reload.
        TimerTask loaderTask = new TimerTask(){
            @Override
            public void run(){
                try{
                    VipRouteGrmUtil.initVipAddressToIp();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        Timer timer = new Timer("vipaddress-grm-loader");
		// Delay 0 starts the first load as soon as the class is initialized; after that it repeats
		// every LOAD_PERIOD ms on the named timer thread.
		timer.schedule(loaderTask, 0 , LOAD_PERIOD);	    
	}
	
    /**
     * 初始化路由设置列表
     */
    public static void initVipAddressToIp(){
    	// A new map is filled and then replaces the current one. If the fetch or parse fails the
    	// table is empty until the next successful run, and isGrmEnabled returns false meanwhile.
    	Map<String, String[]> loaded = new HashMap<String, String[]>();
       	try{
    		String retRouteInfo = getGrmRouteinfo();
	    	  // The reply must be a JSON array of objects; each vip becomes a key and its
	    	  // comma-separated address becomes the array, so "a,b" gives two entries; a later
	    	  // entry with the same vip replaces an earlier one.
	    	  List<Map> routeInfos = JSONObject.parseArray(retRouteInfo, Map.class);
	    	  for (Map routeInfo : routeInfos) {
	    		  String vip = (String) routeInfo.get(RouteField.vip.toString());
	    		  String ipAddress =  (String) routeInfo.get(RouteField.address.toString());
	    		  loaded.put(vip, ipAddress.split(","));
	    	  }
		}catch (Exception e){
            // Errors are logged only when the system property logRegError is "true"; entries put
            // before a failing one stay in loaded and are still published below.
            if (LOG.isErrorEnabled() && "true".equals(System.getProperty("logRegError", "false"))){
                LOG.error("初始化注册中心列表数据失败!"+e.getMessage(), e);
            }
		}
		vipToIPAddress = loaded;
    }
    
    private static String getRemoteHost(){
        String host = null;
        String ipAddress = System.getProperty(MAPP_MONOLITH_IP);
        String port = System.getProperty(MAPP_MONOLITH_PORT);
 	   if (ipAddress != null && (port != null)){
            host = "http://"+ipAddress+":"+port;
 	   }else{
 		  String address = System.getProperty(MAPP_MONOLITH_ADDRESS);
 		  if(address != null){
 			 host = "http://"+ address;
 		  }
 	   }
 	   return host;
    }
    
	/**
	 * Sends a form-encoded POST whose body holds only the token and mapp=true, and returns the
	 * reply body as text; a 200 reply is returned unless it carries an ERROR_CODE header, and any
	 * other status throws with the error-stream body as message.
	 */
	private static String doPost(String url) throws Exception{
		HttpURLConnection urlConnection = null;
		StringBuilder paramsBuilder = new StringBuilder();
		//ECPToken不存在，设置静态token
		String token = TokenHolder.INSTANCE.getToken();
      	if (token == null || token.trim().length() == 0){
      		// A blank token is replaced by the fixed value, giving the body
      		// "&ecp_token=ecp.mapp&mapp=true"; the leading '&' is part of the body.
      		paramsBuilder.append("&ecp_token=ecp.mapp");
      	}else{
      		paramsBuilder.append("&ecp_token=").append(URLEncoder.encode(token, DEFUALT_ENCODER));
      	}
      	//添加mapp=true参数
      	paramsBuilder.append("&mapp=").append("true");
		 
		try{
			// Tries to create the JDK's internal HTTP connection class from the system class
			// loader through a constructor taking the URL and null; only when that class is not
			// found does it fall back to URL.openConnection.
			Class<?> clazz = ClassLoader.getSystemClassLoader().loadClass("sun.net.www.protocol.http.HttpURLConnection");
			URL u = new URL(url);
			Constructor<?> constructor = ClassUtil.findConstructor(clazz, new Object[] { u, null });
			urlConnection = (HttpURLConnection) BeanUtils.instantiateClass(constructor, new Object[]{u,null});
         }catch (ClassNotFoundException ex){
        	 urlConnection = (HttpURLConnection)new URL(url).openConnection();
         }
		 
		 urlConnection.setRequestProperty("Accept-Charset", DEFUALT_ENCODER);
		 urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + DEFUALT_ENCODER);
		 urlConnection.setRequestMethod("POST");

		 urlConnection.setDoOutput(true);
		 urlConnection.setDoInput(true);
		 urlConnection.setUseCaches(false);

		 // The body is sent as UTF-8 and the stream is closed before getResponseCode, which
		 // completes the request and reads the status.
		 byte[] bypes = paramsBuilder.toString().getBytes(DEFUALT_ENCODER);
		 urlConnection.getOutputStream().write(bypes);
		 urlConnection.getOutputStream().flush();
		 urlConnection.getOutputStream().close();
		 HttpURLConnection httpConn = urlConnection;
		 int statusCode = httpConn.getResponseCode();
		 // Non-200 replies are read from the error stream so the server's message can become the
		 // exception text.
		 InputStream in = statusCode == HttpURLConnection.HTTP_OK ? httpConn.getInputStream() : httpConn.getErrorStream();
		    
		 StringBuffer sb = new StringBuffer();
		 try{
			 sb.append(IOUtils.toString(in, DEFUALT_ENCODER));
		 }finally{
			 IOUtils.closeQuietly(in);
		 }
		    
		 if (statusCode == HttpURLConnection.HTTP_OK){
			 String errCode = httpConn.getHeaderField("ERROR_CODE");
			 if(errCode != null){
				 throw new RuntimeException("ERROR_CODE:" + errCode + " ERROR_MSG: " +sb.toString());
			 }
			 return sb.toString();
		 }else
			 throw new RuntimeException(sb.toString());
	}
    
    /**
     * 获取GRM路由列表信息
     */
    public static String getGrmRouteinfo()  throws Exception{
    	// The fixed path and its query are appended to the base host, while doPost sends the token
    	// parameters in the body.
    	String routeInfoUrl = getRemoteHost() + ROUTESETTING_LIST_URL;
    	return doPost(routeInfoUrl);
    }
    
    /**
     * 根据key获取路由列表信息中的ipAddress
     */
    public static String getIpAddress(String url){
        try{
	      if (url!=null && url.trim().length() != 0){
		   	// Scans every entry for a key exactly equal to url; null, blank or unknown urls and
		   	// any error all give null.
		   	for(Iterator<Map.Entry<String, String[]>> iterator = vipToIPAddress.entrySet().iterator();iterator.hasNext();){
		  		Map.Entry<String, String[]> entry = iterator.next();
		  		String vipAddress = entry.getKey();
		  		String[] ipAddressArr = entry.getValue();
		  		if (url.equals(vipAddress)){
		  			Random rand = new Random();
		  			// nextInt(n) returns 0..n-1, so with three addresses each is chosen about one
		  			// time in three.
		  			int randNumber = rand.nextInt(ipAddressArr.length);
		  			return ipAddressArr[randNumber];
		  		}
		  	}
	      }
    	  return null;
        }catch(Throwable e){
   		   return null;
        }
    }
    
    public final static String randomServer(){
       try{
    	 // Reading the volatile field once into a local keeps the size check, key list and get on
    	 // the same map even if the timer swaps in a new one meanwhile.
    	 Map<String, String[]> table = vipToIPAddress;
    	 if(table.size() == 0) return null;
    	 Random rand = new Random();
		 String[] keys = table.keySet().toArray(new String[0]);
		 int randNumber = rand.nextInt(keys.length);
		 String key = keys[randNumber];
	   	 // Returns only the first address of a randomly chosen vip, or null on an empty table or
	   	 // any error.
	   	 return table.get(key)[0];
       }catch(Throwable e){
		   return null;
       }
    }
    
    public static boolean isGrmEnabled(){
    	// True only after a load has stored at least one entry.
    	return vipToIPAddress.size() > 0;
    }
}

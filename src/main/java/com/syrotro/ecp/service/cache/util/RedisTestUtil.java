/*
 * Checks whether a redis server list of comma-separated host:port entries is reachable, returning
 * true when at least one entry accepts a TCP connection.
 */
package com.syrotro.ecp.service.cache.util;

/** 
 * 检查服务器端口是否连通
 */
public class RedisTestUtil {
	
	public static boolean isCacheServerConnected(String url) {
		boolean flag = false;
		String[] urls = url.split(",");
		// A single entry must split into exactly two parts; with several entries extra colon parts
		// are allowed and only the first two used.
		if(urls.length==1){
			String[] s = urls[0].split(":");
			if(s.length==2){//校验端口格式
				String ip = s[0];
				// A non-numeric port throws NumberFormatException out of this method.
				int port = Integer.parseInt(s[1]);
				flag = PortTestUtil.checkConnect(ip, port);
			}		
		}else{
			//循环进行校验
			for (String u : urls) {
				String[] s = u.split(":");
			    if(s.length>=2){//校验端口格式
			    	String ip = s[0];
					// Because of ||, checks stop once one entry connects, e.g. for "a:1,b:2" b is
					// probed only if a fails.
					int port = Integer.parseInt(s[1]);
					//只要有一个服务器服务可以正常连接，即返回连接正常
					flag = flag || PortTestUtil.checkConnect(ip, port);
			    }
			}
		}
		return flag;
    }
}

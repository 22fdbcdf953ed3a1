/*
 * Maps service interfaces to web-service paths read from the classpath file
 * /webservice.properties. The lookup is active only when the system property ws.config is set; its
 * value is ignored. The nested holder class reads the file the first time its map is touched, and
 * both public methods touch it only when the flag is on. Keys are fully qualified interface names
 * and values are paths. Interfaces are scanned in array order, so the first configured one wins.
 */
package com.syrotro.ecp.core.framework.internal.ws;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class WebServiceManager {
	private static final IEcpLog LOG = EcpLogFactory.getLog(WebServiceManager.class);
	
	private WebServiceManager(){
	}
	
	/**
	 * Returns the path of the first interface whose entry is non-empty, otherwise null. For
	 * example, with [A, B] and only B=/b configured, the result is "/b".
	 */
	public static String getWebServicePath(Class<?>[] providedInterfaces){
		if(HAS_WSCONFIG && providedInterfaces != null && providedInterfaces.length > 0){
			for(Class<?> inf : providedInterfaces){
				String path = WSConfigurator.WEBSERVICE_PATH_MAP.get(inf.getName());
				if(StringUtil.isNotEmptyString(path)){
					if(LOG.isInfoEnabled()){
						LOG.info("通过文件获取WebService配置："+inf.getName()+"="+path);
					}
					
					return path;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * When an interface is configured, returns a new one-element array holding only that
	 * interface. Otherwise it returns the same array it was given.
	 */
	public static Class<?>[] getWebServiceInterfaces(Class<?>[] interfaces){
		if(HAS_WSCONFIG){
			Class<?>[] webServiceInterfaces = new Class<?>[1];
			
			if(interfaces != null && interfaces.length > 0){
				for(Class<?> inf : interfaces){
					// This tests only that the key exists, so an entry with an empty value still
					// matches here, even though getWebServicePath would skip it.
					if(WSConfigurator.WEBSERVICE_PATH_MAP.containsKey(inf.getName())){
						webServiceInterfaces[0] = inf;
						
						return webServiceInterfaces;
					}
				}
			}
			
			return interfaces;
		}else{
			return interfaces;
		}
	}
	
	//是否存在WebService配置
	private static final boolean HAS_WSCONFIG = System.getProperty("ws.config") != null;
	
	private static class WSConfigurator{
		private static final String WEBSERVICE_CONFIG = "/webservice.properties";
		
		public static final Map<String,String> WEBSERVICE_PATH_MAP = new HashMap<String,String>();
		
		static{
			InputStream in = null;
			
			try{
				in = WSConfigurator.class.getResourceAsStream(WEBSERVICE_CONFIG);
				Properties p = new Properties();
				
				p.load(in);
				
				for(Map.Entry<Object,Object> entry : p.entrySet()){
					// Copies the entries into a plain map with String keys, taken once while the
					// class initializes.
					WEBSERVICE_PATH_MAP.put((String)entry.getKey(), (String)entry.getValue());
				}
				
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if(in != null){
					try{
						in.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
}

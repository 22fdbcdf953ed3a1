/*
 * Picks and caches one config-centre adapter from system properties. Setup happens only when
 * nacos.config.dataid and nacos.config.groupid are both non-blank. A blank type or address falls
 * back to mapp.serviceRegisterType and mapp.serviceRegisterUrl. Type "edas" builds the EDAS
 * adapter. Type "nacos" builds the Nacos SDK adapter, or the HTTP adapter when both username and
 * password are present. Any other type returns null and caches nothing, so a later call tries
 * again.
 */
package com.syrotro.ecp.core.boot.web.config;

import com.syrotro.ecp.core.boot.web.config.adapter.EdasConfigAdapter;
import com.syrotro.ecp.core.boot.web.config.adapter.NacosConfigAdapter;
import com.syrotro.ecp.core.boot.web.config.adapter.NacosConfigHttpAdapter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 适配器工厂
 * 
 * 根据传入的配置中心参数实例化 相应的配置中心实现, 这里可以实例化edas nacos等配置中心
 * 
 */
public final class ConfigFactory {
	private static final Logger logger = LoggerFactory.getLogger(ConfigFactory.class);
	public static final String NACOS_CONFIG_Type="nacos.config.type";
	public static final String NACOS_CONFIG_ADDRESS="nacos.config.address";	
	public static final String NACOS_CONFIG_DATAID="nacos.config.dataid";
	public static final String NACOS_CONFIG_GROUPID="nacos.config.groupid";
	public static final String NACOS_CONFIG_NAMESPACE="nacos.config.namespace";
	public static final String NACOS_CONFIG_USERNAME="nacos.config.username";
	public static final String NACOS_CONFIG_PASSWORD="nacos.config.password";
	/**
	 * Holds the adapter once one is built; it stays null after a failed or unsupported build.
	 */
	private volatile static IConfigAdapter configAdapter = null;

	public static IConfigAdapter buildConfigAdapter() {
		
		// Once cached, the adapter is returned without re-reading properties, so later property
		// changes have no effect.
		if (configAdapter != null) {
			return configAdapter;
		}
		String configType = "";
		String serverAddr="";
		serverAddr= System.getProperty(NACOS_CONFIG_ADDRESS,"");
		String dataId = System.getProperty(NACOS_CONFIG_DATAID, "");
		String groupId = System.getProperty(NACOS_CONFIG_GROUPID, "");
		String namespace = System.getProperty(NACOS_CONFIG_NAMESPACE, "");
		String username = System.getProperty(NACOS_CONFIG_USERNAME, "");
		String password = System.getProperty(NACOS_CONFIG_PASSWORD, "");
	    String serviceRegisterType=System.getProperty("mapp.serviceRegisterType");
	    String serviceRegisterUrl=System.getProperty("mapp.serviceRegisterUrl");
	    configType = System.getProperty(NACOS_CONFIG_Type, "");
	    if(!StringUtils.isBlank(dataId) && !StringUtils.isBlank(groupId)) {
	    	if(StringUtils.isBlank(configType)) {
	    		// This can leave configType null when mapp.serviceRegisterType is unset;
	    		// equalsIgnoreCase then fails for both types and the unsupported branch logs
	    		// "null".
	    		configType=serviceRegisterType;
	    	}
	    	if(StringUtils.isBlank(serverAddr)) {
	    		// defaultString turns a missing register URL into "".
	    		serverAddr=StringUtils.defaultString(serviceRegisterUrl);
	    	}
	    }else {
	    	logger.info("dataId 或 groupId为空,不进行配置中心初始化（原因：可能spring扫描没读取到（用-D参数解决）性  或者 属性（nacos.config.dataid 或 nacos.config.groupid没配置  或者 根本无需开启天擎配置中心）!");	    	
	    	return null;	     
	    }	
		if(!serverAddr.isEmpty() && serverAddr.lastIndexOf("/")==serverAddr.length()-1) {
			serverAddr=serverAddr.substring(0,serverAddr.length()-1);
		}
		if("edas".equalsIgnoreCase(configType)) {
			configAdapter = new EdasConfigAdapter(serverAddr,dataId,groupId,namespace,username,password);
		}else if("nacos".equalsIgnoreCase(configType)){
			// If either credential is blank, the SDK adapter is used; both must be present for the
			// HTTP adapter.
			if(StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
			    configAdapter =new NacosConfigAdapter(serverAddr,dataId,groupId,namespace,username,password);
			}else {
				configAdapter =new NacosConfigHttpAdapter(serverAddr,dataId,groupId,namespace,username,password);
			}
		}else {
			logger.info("暂不支持配置中心类型为:"+configType);
		    return null;
		}
		logger.info("创建配置中心适配器成功!");
		return configAdapter;
	}
}

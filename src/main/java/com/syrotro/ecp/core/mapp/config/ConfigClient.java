/*
 * Resolves the gray-release route value for a service address. It returns empty when the address
 * is blank or gray routing is off. Otherwise it turns the address into a dotted service name and
 * passes it to NacosConfigClient, but only when the registry type is nacos.
 */
package com.syrotro.ecp.core.mapp.config;

import com.syrotro.ecp.core.mapp.cons.EcpMappConst;
import com.syrotro.ecp.core.mapp.cons.MappServiceRegisterType;
import com.syrotro.ecp.framework.cons.ServerProps;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigClient {
	
	private static final Logger LOG = LoggerFactory.getLogger(ConfigClient.class);
	
	public static String getGrayConfig(String vipAddress) {
		
		if(StringUtils.isBlank(vipAddress)){
			return "";
		}
		
		if("false".equals(ServerProps.getProperty(EcpMappConst.GRAY_ENABLED,EcpMappConst.GRAY_ENABLED_DEFAULT)))
			return "";
		
		// Slashes become dots and the leading one is dropped, so "/ecp/mapp/config" becomes
		// "ecp.mapp.config", the key looked up in each gray-routes entry.
		String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);

		String serviceRegisterType= System.getProperty("mapp.serviceRegisterType");
		if(StringUtils.isBlank(serviceRegisterType)){
			serviceRegisterType = MappServiceRegisterType.eureka.toString();
		}
		// Nacos is matched ignoring case but consul exactly; the nacos result can be null, since
		// NacosConfigClient returns null rather than empty on a miss.
		if(serviceRegisterType.equalsIgnoreCase(MappServiceRegisterType.nacos.toString())){
			return NacosConfigClient.getGrayConfig(serviceName);//nacos
		}else if(serviceRegisterType.equals(MappServiceRegisterType.consul.toString())){
			if(LOG.isWarnEnabled()){
				LOG.warn(serviceRegisterType+" not support");
			}
		}else{
			if(LOG.isWarnEnabled()){
				LOG.warn(serviceRegisterType+" not support");
			}
		}
		
		return "";
	}
	
}

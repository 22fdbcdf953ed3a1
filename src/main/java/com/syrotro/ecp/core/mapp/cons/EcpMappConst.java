/*
 * Holds the shared property keys and defaults for service registration, gateway paths, gray
 * routing and external calls. It also holds three values computed once, at class load, from system
 * properties. The static initializers run in textual order when the class is first used, so
 * setting ygcloud.enabled, mapp.serviceRegisterType or mapp.isServiceCrossRegon afterwards does
 * not change these fields.
 */
package com.syrotro.ecp.core.mapp.cons;

import java.util.HashMap;
import java.util.Map;

/** 
 * @Description: 服务注册常量
 * EXTERNAL_DATA_TYPE为外部调用模式Webservice/http
 * EXTERNAL_DATA_REQUEST为外部请求类型
 * EXTERNAL_TOKEN为外部原访问token
 */
public final class EcpMappConst{

	/**
	 * Private so the class is never instantiated; it only carries static members.
	 */
	private EcpMappConst(){
		
	}
	
	//------region-------------
	
	public static final String EUREKA_REGION = "eureka.region";
	//网关模块的应用名称
	public static final String EUREKA_NAME = "eureka.name";
	//注册中心地址
	public static final String EUREKA_REGISTERURL = "eureka.client.serviceUrl.defaultZone";
	//应用名称
	public static final String EUREKA_VIPADDRESS = "eureka.vipAddress";
	
	public static final String EUREKA = "eureka";
	
	public static final String EUREKA_CHECK_TIME = "eureka.check.time";
	
	public static final String EUREKA_REG_MAX_COUNT = "eureka.reg.max.count";
	
	/**
	 * Paired constants follow a key/default pattern: the String names a property and the int is
	 * the value to use when it is absent; nothing here interprets their units.
	 */
	public static final int CONSUL_CHECK_TIME_DEFAULT = 90;
	public static final String CONSUL_CHECK_TIME = "consul.check.time";
	
	public static final int EUREKA_CHECK_TIME_DEFAULT = 90;
	
	public static final String EUREKA_DEFAULT_VIPADDRESS = "ecp.cloud.com";
	
	public static final String NECP_DEBUG_MODE = "necp.debug.mode";
	
	public static final String CONTEXT_PATH = "contextPath";
	
	public static final String EUREKA_PORT ="eureka.port";
	public static final String EUREKA_PREFERSAMEZONE = "eureka.preferSameZone";
	public static final String EUREKA_SHOULDUSEDNS = "eureka.shouldUseDns";
	public static final String EUREKA_SERVICEURL_DEFAULT = "eureka.serviceUrl.default";
   
	//-------endregion------------
	public static final String NACOS_CHECK_TIME = "nacos.check.time";
	public static final int NACOS_CHECK_TIME_DEFAULT = 90;
	public static final String NACOS_CACHE_TIME = "nacos.cache.time";
	public static final int NACOS_CACHE_TIME_DEFAULT = 1;
	public static final String NACOS_DISCOVERY_EPHEMERAL = "nacos.discovery.ephemeral";
	
	public static final String CSE_CHECK_TIME = "cse.check.time";
	public static final int CSE_CHECK_TIME_DEFAULT = 30;
	
	
	/**
	 * Key and default path pairs for the gateway and config services.
	 */
	public static final String MAPP_GATEWAY_KEY = "mapp.gateway";
	public static final String MAPP_GATEWAY_DEFAULT = "/ecp/mapp/gateway";
	public static final String MAPP_CONFIG_KEY = "mapp.config";
	public static final String MAPP_CONFIG_DEFAULT = "/ecp/mapp/config";
	public static final String MAPP_CONFIG_DYNAMIC_PAGE = "_dc.";
	public static final String MAPP_CONFIG_DYNAMIC_TENANT = "dcpage";
	
	public static final String HTTP_PREFIX = "http://";
	public static final String HTTPS_PREFIX = "https://";
	public static final String MAPP_MARK = "/mapp/";
	public static final String MAPP_EMPTY_TOKEN = "mapp";
	public static final String MONOLITH_FLAG = "monolith";
	public static final String GRAY_VERSION = "gray.version";
	
	/**
	 * Gray routing is off by default: ConfigClient returns an empty route whenever this key
	 * resolves to "false".
	 */
	public static final String GRAY_ENABLED = "gray.enabled";
	public static final String GRAY_ENABLED_DEFAULT = "false";
	
	public static final String TENANT_ORGCODE = "tenant.orgcode";
	
	public static final String MAPP_EXTERNAL_WSDL = "external.wsdl";
	public static final String MAPP_EXTERNAL_TOKEN = "external.token";
	public static final String MAPP_EXTERNAL_DATA_ENCODE = "external.data.encode";
	public static final String EXTERNAL_URL_ENCODE_KEY = "EXTERNAL_URL_ENCODE_KEY_PLACEHOLDER";
	public static final String EXTERNAL_DATA_ENCODE_PARAMETER = "encodeData=true";
	public static final String EXTERNAL_DATA_URL = "url";
	public static final String EXTERNAL_DATA_METHOD = "method";
	public static final String EXTERNAL_DATA_TYPE = "type";
	public static final String EXTERNAL_DATA_REQUEST = "request";
	//外部网关内网地址
	public static final String MAPP_MONOLITH_IP = "mapp.monolith.ip";
	public static final String MAPP_MONOLITH_PORT = "mapp.monolith.port";
	public static final String MAPP_MONOLITH_ADDRESS = "mapp.monolith.address";
	
	/**
	 * The final modifier fixes only the reference; the HashMap itself stays mutable and is filled
	 * by the static block below.
	 */
	public static final Map<String,String> YGCLOUD_SERVICE = new HashMap<String,String>();
	
	public static final String MAPP_YGCLOUD_ENABLED_KEY = "ygcloud.enabled";
	
	static{
		// Entries are added only when the property is exactly "true", case-sensitive, mapping each
		// service path to its host name; otherwise the map stays empty.
		String ygcloudEnabled =System.getProperty(EcpMappConst.MAPP_YGCLOUD_ENABLED_KEY);
		if("true".equals(ygcloudEnabled)){
			YGCLOUD_SERVICE.put("/ecp/mapp/config", "necp.config.ygcloud.com");
			YGCLOUD_SERVICE.put("/ecp/mapp/message-rabbitmq", "necp.rabbitmq.ygcloud.com");
			YGCLOUD_SERVICE.put("/ecp/mapp/message-activemq", "necp.activemq.ygcloud.com");
			YGCLOUD_SERVICE.put("/ecp/mapp/message-kafka", "necp.kafka.ygcloud.com");
			YGCLOUD_SERVICE.put("/ecp/mapp/scheduler", "necp.scheduler.ygcloud.com");
			YGCLOUD_SERVICE.put("/ecp/mapp/unstructure", "necp.unstructure.ygcloud.com");
		}
	}
	
	public static final String MAPP_SERVICEREGISTERUSERNAME = "mapp.serviceRegisterUsername";
	public static final String MAPP_SERVICEREGISTERPASSWORD = "mapp.serviceRegisterPassword";
	public static final String REGISTER_SOURCE = "preserved.register.source";
	public static final String HEART_BEAT_TIMEOUT = "preserved.heart.beat.timeout";
	public static final String IP_DELETE_TIMEOUT = "preserved.ip.delete.timeout";
	public static final String HEART_BEAT_INTERVAL = "preserved.heart.beat.interval";
	public static final String INSTANCE_ID_GENERATOR = "preserved.instance.id.generator";
	
	/**
	 * Not final, so unlike the cross-region flag it can be reassigned after class load.
	 */
	public static String MAPP_REGISTER_TYPE ;
	public static final boolean MAPP_ISSERVICECROSSREGON;
	
	static{
		// A missing property defaults to eureka and any given value is lower-cased, so "NACOS" is
		// stored as "nacos". A blank value stays blank, whereas ConfigClient falls back to eureka.
		String mappRegisterType = System.getProperty("mapp.serviceRegisterType");
		if(mappRegisterType==null){
			MAPP_REGISTER_TYPE = MappServiceRegisterType.eureka.toString();
		}else{
			MAPP_REGISTER_TYPE = mappRegisterType.toLowerCase();
		}
		// Cross-region is on unless the property is "false" in any case: "FALSE" gives false,
		// while "no" or "0" give true.
		String isServiceCrossRegon = System.getProperty("mapp.isServiceCrossRegon","true");
		MAPP_ISSERVICECROSSREGON = !(isServiceCrossRegon.toLowerCase().equals("false"));
	}
}

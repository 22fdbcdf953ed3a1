/*
 * Looks up healthy instances of the first service that a Redis cache maps to a server name, and
 * returns them as ServerInfo with org code, IP, port and instance ID. It keeps its own static
 * NamingService, separate from EdasRestClient's. The client is built on first use from the key
 * file plus the address.server.domain and address.server.port system properties, then reused.
 * Failures are printed and turn into a null result.
 */
package com.syrotro.ecp.core.mapp.edas;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.ctrl.EdasController;
import com.syrotro.ecp.core.mapp.service.Register;
import com.syrotro.ecp.service.cache.IGeneralRedisService;
import com.syrotro.ecp.service.tool.RedisUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterEdasService implements Register {

  private static final Logger LOG = LoggerFactory.getLogger(EdasController.class);
  
  private final static String DEFAULTPATH = "/home/admin/.spas_key/default";
  
  private final static String TENANTID = "tenantId";
  
  /**
   * Volatile so that the check at 596 sees a client published by another thread in the
   * synchronized block below.
   */
  private static volatile NamingService namingService = null;
  
  private static String cacheName = StringUtil.genCacheName("orgcodeRegister", "info:");
  
  private static IGeneralRedisService redisCache = RedisUtil.getGeneralRedisService();
  
  public List<ServerInfo> getInstanceInfo(String serverName) {
    // The cached value is a comma-separated list of service names stored under
    // "<serverName>.toServiceName". Only its first entry is looked up.
    String serviceNames = redisCache.get(cacheName, serverName + ".toServiceName");
    if (StringUtil.isEmpty(serviceNames)) {
    	return null;
    }
    String[] serviceArray = serviceNames.split(",");
    String serviceName = "";
    if (serviceArray != null && serviceArray.length > 0) {
    	serviceName = serviceArray[0];
    }
    
    // Fast path once a client exists: the key file is not read again.
    if (namingService != null) {
    	try {
    		List<Instance> list = namingService.selectInstances(serviceName, true);
    		return toServiceInfo(list);
    	} catch (NacosException e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    // Unlike EdasRestClient, the key file is read on any OS. A missing file ends in the catch and
    // returns null.
    FileInputStream in = null;
	try {
		Properties properties = new Properties();
		in = new FileInputStream(DEFAULTPATH);
		
		properties.load(in);
		
		if (properties.containsKey(TENANTID)) {
			properties.put("namespace", properties.getProperty(TENANTID));
			properties.remove(TENANTID);
		}
		String edasDomain = System.getProperty("address.server.domain");
    	String edasPort = System.getProperty("address.server.port");
    	if (StringUtils.isBlank(edasDomain) || StringUtils.isBlank(edasPort)) {
    		if (LOG.isErrorEnabled()) {
    			LOG.error("获取edas服务失败,请检查 $CATALINA_OPTS 参数");
    		}
    	}
    	properties.put("serverAddr", edasDomain.concat(":").concat(edasPort));
		
		if (LOG.isInfoEnabled()) {
			LOG.info("serviceName:{}", serviceName);
			LOG.info("properties:{}", EdasRestClient.maskSecret(properties));
		}
		
		synchronized (RegisterEdasService.class) {
			// Checked again under the lock so that threads racing on first use build only one
			// client. A losing thread's properties are discarded, and it uses the winner's client.
			if (namingService == null) {
				namingService = NacosFactory.createNamingService(properties);
			}
		}
		List<Instance> list = namingService.selectInstances(serviceName, true);
		return toServiceInfo(list);
	} catch (Exception e) {
		e.printStackTrace();
		return null;
	} finally {
		if (in!=null)
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
  }
  
  
	/**
	 * Null or empty input gives an empty list. Null metadata is tolerated, and the org code
	 * defaults to "". Unlike EdasRestClient.getAllVipAddress, it sets no context path or VIP
	 * address.
	 */
	public List<ServerInfo> toServiceInfo(List<Instance> list) {
		List<ServerInfo> instances = new ArrayList<ServerInfo>();
		if (list == null || list.isEmpty()) {
			return instances;
		}
		for (Instance instance : list) {
			if (LOG.isInfoEnabled()) {
				LOG.info("instance:{}", instance);
			}
			ServerInfo info = new ServerInfo();
			Map<String, String> metaData = instance.getMetadata();
			String orgCode = "";
			if (metaData!= null && metaData.containsKey("tenant.orgcode")) {
				orgCode = metaData.get("tenant.orgcode");
			}
			info.setOrgcode(orgCode);
			info.setIpAddress(instance.getIp());
			info.setPort(instance.getPort());
			info.setInstanceId(instance.getInstanceId());
			if (LOG.isInfoEnabled()) {
				LOG.info("ServerInfo:{}", info);
			}
			instances.add(info);
		}
		return instances;
  }

}

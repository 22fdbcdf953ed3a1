/*
 * Static helper around a Nacos naming client. It registers this host's IP and port under one
 * service name per VIP address, polls those services on a heartbeat, deregisters them on shutdown,
 * and turns registered instances back into ServerInfo objects. getNamingService creates one shared
 * NamingService on first use, with connection settings from getDefault. Those settings come from a
 * key file read at class load on Linux, or otherwise from system properties. Every method maps a
 * VIP address to a service name the same way: slashes become dots and the first character is
 * dropped, so "/crm/order" becomes "crm.order". Registration can store a context path and an org
 * code as instance metadata, and the lookups read them back.
 */
package com.syrotro.ecp.core.mapp.edas;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.util.OrgCodeUtil;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.IPUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EdasRestClient {
    
    private final static Logger LOG = LoggerFactory.getLogger(EdasRestClient.class);
    
    private final static String CONTEXTPATH = "contextPath";
    private final static String DEFAULTPATH = "/home/admin/.spas_key/default";
    private final static String TENANTID = "tenantId";
    /**
     * Filled once by the static block below. It stays empty when the OS is not Linux or when the
     * key file cannot be read, and getDefault then falls back to system properties.
     */
    private final static Properties EDASPROPERTIES = new Properties();
    /**
     * Synchronized so that concurrent first callers create only one client. A NacosException is
     * logged and null is returned. Because the field stays null, the next call tries to create the
     * client again.
     */
    public static synchronized NamingService getNamingService() {
    	if (namingService == null) {
    		try {
                namingService = NacosFactory.createNamingService(getDefault());
            } catch (NacosException e) {
            	if (LOG.isErrorEnabled()) {
	                LOG.error("exception:"+e.getMessage());
	            }
            }
    	}
        
        return namingService;
    }
    static {
    	// The key file is read only when os.name contains "linux", compared in lower case.
    	String osname = System.getProperty("os.name").toLowerCase();
    	if (osname.indexOf("linux")>=0)
    	{
			FileInputStream in = null;
			try {
				if (LOG.isInfoEnabled())
				{
					LOG.info("DEFAULTPATH:{}", DEFAULTPATH);
				}
				in = new FileInputStream(DEFAULTPATH);
				// Any exception here, such as a missing file, is caught and dropped, and class
				// loading carries on with whatever was loaded.
				EDASPROPERTIES.load(in);
				
				// The file's tenantId entry is renamed to namespace, the key that getDefault
				// checks and that the Nacos client reads.
				if (EDASPROPERTIES.containsKey(TENANTID)) {
					EDASPROPERTIES.put("namespace", EDASPROPERTIES.getProperty(TENANTID));
					EDASPROPERTIES.remove(TENANTID);
				}
				
				if (LOG.isInfoEnabled())
				{
					// Logged through maskSecret so that the secretKey value does not reach the
					// log.
					LOG.info("EDASPROPERTIES:{}", maskSecret(EDASPROPERTIES));
				}
			} catch (Exception e ) {
			} finally {
				if (in!=null)
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
    	}
    }
    private EdasRestClient() {
    }
    
    /**
     * Shared client. It is only set inside the synchronized getNamingService, and every other
     * method reaches it through that getter.
     */
    private static NamingService namingService = null;
    
    /**
     * Reads mapp.vipAddress from the passed props, not from system properties. It may hold several
     * comma-separated addresses. It returns quietly when that value is blank or no client can be
     * created. A NacosException stops the loop: services registered before it stay registered, and
     * the org-code cache step is skipped.
     */
    public static void register(Properties props) {
        try {
            String vipAddress = props.getProperty("mapp.vipAddress");
            if (StringUtils.isBlank(vipAddress)) {
                return;
            }
            if (getNamingService() == null) {
                return;
            }
            String[] vips = vipAddress.split(",");
            StringBuffer sb = new StringBuffer();
            String serverName = ServerProps.getProperty("server.name");
            for (String v : vips) {
            	// Example: "/crm/order" becomes ".crm.order" and then "crm.order". An empty entry,
            	// such as one left by a trailing comma, makes substring(1) throw
            	// StringIndexOutOfBoundsException. That exception is not caught here.
            	String serviceName = v.replaceAll("\\/", ".").substring(1);
            	// Builds a list of names, each with a leading comma, for example
            	// ",crm.order,crm.user". It is handed to OrgCodeUtil once the loop ends.
            	sb.append(","+serviceName);
                String contextPath = MappConst.getServerContextPath();
                Map<String, String> metaData = new HashMap<String, String>();
        		// The context path is stored without its leading slash, so "/app" becomes "app". A
        		// path of "/" or null adds no key, and the lookups then fall back to "/".
        		if (contextPath!=null && contextPath.length()>1)
        		{
        			metaData.put(CONTEXTPATH, contextPath.substring(1));
        		}
        		Instance instance = new Instance();
    		  	int port = MappConst.getServerPort();
    		  	String ip = IPUtil.getHostIP();
    		  	instance.setIp(ip);
    		  	instance.setPort(port);	   
    		  	// Must run before setMetadata so that a tenant.orgcode entry, if any, is
    		  	// registered with the instance.
    		  	registOrgCode(serverName, metaData);
    		  	instance.setMetadata(metaData);
                getNamingService().registerInstance(serviceName, instance);
                
                if (LOG.isInfoEnabled()) {
                	LOG.info("注册edas serviceName:{},ip:{},port:{} ok", serviceName, ip, port);
                }
            }
            
            if (MappConst.orgCodeEnabled()) {
                OrgCodeUtil.cacheServerName(sb, serverName);
            }
        }
        catch (NacosException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("服务注册失败:{}", e.getMessage());
            }
        }
    }    
    
    /**
     * Acts only when org codes are enabled and a server name is known. It asks OrgCodeUtil for an
     * org code keyed by server name and "ip:port", and adds it to the metadata only when the
     * result is non-empty.
     */
    private static void registOrgCode(String serverName, Map<String, String> metaData) {
        if (!MappConst.orgCodeEnabled() || StringUtil.isEmpty(serverName)) {
            return;
        }
        String host = IPUtil.getHostIP()+":"+MappConst.getServerPort();
        String orgCode = OrgCodeUtil.getStarting(serverName, host);
        if (StringUtil.isNotEmpty(orgCode)) {
            metaData.put("tenant.orgcode", orgCode);
        }
    }
    
    /**
     * Reads the VIP list from the system property mapp.vipAddress, which MappEdasRestService.start
     * sets. Until that property exists, each run returns at once. Each service is queried for one
     * healthy instance, and the result is only logged. A NacosException ends the round for the
     * remaining services.
     */
    public static void heartbeatVipAddress() {
    	try {
    		String vipAddress = System.getProperty("mapp.vipAddress");
    		if (StringUtils.isBlank(vipAddress)) {
    			return;
    		}
    		if (getNamingService() == null) {
    			return;
    		}
    		String[] vips = vipAddress.split(",");
    		for (String v : vips) {
    			String serviceName = v.replaceAll("\\/", ".").substring(1);
        		
                Instance instance = getNamingService().selectOneHealthyInstance(serviceName);
        		if (LOG.isInfoEnabled()) {
                	 LOG.info("instance:{}", instance);
                }
    	    }
    	}
    	catch (NacosException e) {
    	    if (LOG.isErrorEnabled()) {
    	    	LOG.error("服务监测失败:{}", e.getMessage());
    	    }
    	}
    }
    
    /**
     * Rebuilds the same IP, port and context-path instance that register created, without the org
     * code, and deregisters it from each service. After that, when org codes are enabled, it hands
     * this host's org code back through OrgCodeUtil.reclaimer. That step uses the server.name
     * system property, while register reads ServerProps.
     */
    public static void destory() {
    	try {
    		String vipAddress = System.getProperty("mapp.vipAddress");
    		
    		LOG.info("edas 服务注销开始，vipAddress:{}", vipAddress);
    		if (StringUtils.isBlank(vipAddress)) {
    			return;
    		}
    		if (getNamingService() == null) {
    			return;
    		}
    		String[] vips = vipAddress.split(",");
    		for (String v : vips) {
    			String serviceName = v.replaceAll("\\/", ".").substring(1);
    			String contextPath = MappConst.getServerContextPath();
                Map<String, String> metaData = new HashMap<String, String>();
        		if (contextPath!=null && contextPath.length()>1)
        		{
        			metaData.put(CONTEXTPATH, contextPath.substring(1));
        		}
        		Instance instance = new Instance();
    		  	int port = MappConst.getServerPort();
    		  	String ip = IPUtil.getHostIP();
    		  	instance.setIp(ip);
    		  	instance.setPort(port);	   
    		  	instance.setMetadata(metaData);
    		  	LOG.info("edas 服务注销，serviceName:{},ip:{},port:{}", serviceName, ip, port);
    		  	
                getNamingService().deregisterInstance(serviceName, instance);
            }
    		
    		String serverName = System.getProperty("server.name");
    		if (MappConst.orgCodeEnabled() && StringUtil.isNotEmpty(serverName)) {
        		String host = IPUtil.getHostIP()+":"+MappConst.getServerPort();
        		LOG.info("edas 服务注销，回收orgcode，serverName:{},host:{}", serverName, host);
        		OrgCodeUtil.reclaimer(serverName, host);
        	}
    	} catch (NacosException e) {
    	    if (LOG.isErrorEnabled()) {
    	    	LOG.error("服务注销失败:{}", e.getMessage());
    	    }
    	}
    }

    /**
     * Asks only for healthy instances and returns a ServerInfo for the first one, because the loop
     * returns on its first pass. It returns null when there are none, or on any exception,
     * including a null client.
     */
    public static ServerInfo getVipAddress(String vipAddress) {
    	String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);
        if (LOG.isInfoEnabled()) {
        	LOG.info("serviceName:{}", serviceName);
        }
    	try {
            List<Instance> list = getNamingService().selectInstances(serviceName, true);
            if (list == null || list.isEmpty()) {
                return null;
            }
            //负载均衡，暂时按第一台处理
            for (Instance instance : list) {
            	if (LOG.isInfoEnabled()) {
                	LOG.info("instance:{}", instance);
                }
                ServerInfo info = new ServerInfo();
                Map<String, String> metaData = instance.getMetadata();
                // Normalizes the stored path back to a leading slash: "app" becomes "/app", "/app"
                // is kept, and a missing key gives "/".
                if (metaData.containsKey(CONTEXTPATH))
                {
                	String contextPath = metaData.get(CONTEXTPATH);
                    if (contextPath != null && contextPath.startsWith("/")) {
                        info.setContextPath(contextPath);
                    }
                    else {
                        info.setContextPath("/"+contextPath);
                    }
                }
                else
                {
                	info.setContextPath("/");
                }
                info.setIpAddress(instance.getIp());
                info.setPort(instance.getPort());
                info.setVipAddress(vipAddress);
                info.setInstanceId(instance.getInstanceId());
                if (LOG.isInfoEnabled()) {
                	LOG.info("ServerInfo:{}", info);
                }
                return info;
            }
        }
        catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("获取服务失败:{}", e.getMessage());
            }
        }
        return null;
    }
    
    /**
     * Like getVipAddress, but converts every healthy instance and also copies tenant.orgcode,
     * using "" when absent. No instances gives an empty list; an exception gives null, so callers
     * can tell the two cases apart.
     */
    public static List<ServerInfo> getAllVipAddress(String vipAddress) {
        String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);
        if (LOG.isInfoEnabled()) {
            LOG.info("serviceName:{}", serviceName);
        }
        try {
            List<Instance> list = getNamingService().selectInstances(serviceName, true);
            List<ServerInfo> instances = new ArrayList<>();
            if (list == null || list.isEmpty()) {
                return instances;
            }
            for (Instance instance : list) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("instance:{}", instance);
                }
                ServerInfo info = new ServerInfo();
                Map<String, String> metaData = instance.getMetadata();
                if (metaData.containsKey(CONTEXTPATH))
                {
                    String contextPath = metaData.get(CONTEXTPATH);
                    if (contextPath != null && contextPath.startsWith("/")) {
                        info.setContextPath(contextPath);
                    }
                    else {
                        info.setContextPath("/"+contextPath);
                    }
                }
                else
                {
                    info.setContextPath("/");
                }
                String orgCode = "";
                if (metaData.containsKey("tenant.orgcode")) {
                	orgCode = metaData.get("tenant.orgcode");
                }
                info.setIpAddress(instance.getIp());
                info.setPort(instance.getPort());
                info.setVipAddress(vipAddress);
                info.setOrgcode(orgCode);
                info.setInstanceId(instance.getInstanceId());
                if (LOG.isInfoEnabled()) {
                    LOG.info("ServerInfo:{}", info);
                }
                instances.add(info);
            }
            return instances;
        }
        catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("获取服务失败:{}", e.getMessage());
            }
        }
        return null;
    }
    
    /**
     * Reads the Nacos server host and port from system properties. A blank value is logged as an
     * error but is still returned as it is.
     */
    private static Map<String, String> getEdasServer() {
    	String edasDomain = System.getProperty("address.server.domain");
    	if (StringUtils.isBlank(edasDomain)) {
    		if (LOG.isErrorEnabled()) {
    			LOG.error("获取edas服务失败,请检查 $CATALINA_OPTS 参数");
    		}
    	}
    	String edasPort = System.getProperty("address.server.port");
    	if (StringUtils.isBlank(edasPort)) {
    		if (LOG.isErrorEnabled()) {
    			LOG.error("获取edas服务失败,请检查 $CATALINA_OPTS 参数");
    		}
    	}
    	Map<String, String> result = new HashMap<String, String>();
    	result.put("edasDomain", edasDomain);
    	result.put("edasPort", edasPort);
    	return result;
    }
    
    /**
     * A namespace from the key file decides the source. If there is one, every entry loaded from
     * the file is copied. Otherwise accessKey, secretKey and namespace come from the aliyun.edas.*
     * system properties. serverAddr is always "domain:port", for example domain "host" and port
     * "8080" give "host:8080".
     */
    private static Properties getDefault() {
    	String namespace = EDASPROPERTIES.getProperty("namespace");
    	Properties properties = new Properties();
    	if (StringUtils.isBlank(namespace)) {
    		properties.put("accessKey", System.getProperty("aliyun.edas.accessKey"));
        	properties.put("secretKey", System.getProperty("aliyun.edas.secretKey"));
        	properties.put("namespace", System.getProperty("aliyun.edas.namespaceId"));	
    	}
    	else {
    		properties.putAll(EDASPROPERTIES);
    	}
    	Map<String, String> map = getEdasServer();
    	properties.put("serverAddr", map.get("edasDomain").concat(":").concat(map.get("edasPort")));
   	    if (LOG.isInfoEnabled()) {
			LOG.info("properties:{}", maskSecret(properties));
		}
        return properties;
    }

    // Copy of the properties with the secret key hidden, for logging
    static Properties maskSecret(Properties props) {
        // Works on a copy, so the caller's Properties keep the real secret. Only the key secretKey
        // is replaced.
        Properties masked = new Properties();
        masked.putAll(props);
        if (masked.containsKey("secretKey")) {
            masked.put("secretKey", "******");
        }
        return masked;
    }
}

/*
 * Exposes a GET endpoint that looks up the healthy instances of a named service through a Nacos
 * naming client and returns them as text, one instance per line. The first call builds the client
 * from a properties file and from JVM system properties that give the registry address. It then
 * stores the client in a shared static field, so later calls skip setup and query it directly.
 * Failures, and a missing registry address, yield "not exists".
 */
package com.syrotro.ecp.core.mapp.ctrl;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.syrotro.ecp.framework.rest.DynamicService;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * edas客户端注册
 */
@RestController
@DynamicService
public class EdasController {
	
    private static final Logger LOG = LoggerFactory.getLogger(EdasController.class);

    private static final String DEFAULTPATH = "/home/admin/.spas_key/default";
    
    private static final String TENANTID = "tenantId";
    
    /**
     * Shared by all requests; volatile together with the synchronized check below means only one
     * client is built and other threads see it fully set up.
     */
    private static volatile NamingService namingService = null;
    		
	@GetMapping("/edas/service")
    public String getserver(@RequestParam(value = "name") String serviceName) {
		if (namingService != null) {
			try {
				// The second argument true asks Nacos for healthy instances only.
				List<Instance> list = namingService.selectInstances(serviceName, true);
				StringBuilder stringbuilder = new StringBuilder();
				if (list == null || list.isEmpty()) {
					// An empty string, not "not exists", means the service is known but has no
					// healthy instances.
					return stringbuilder.toString();
				}
				for (Instance instance : list) {
					stringbuilder.append(instance.toString());
					stringbuilder.append("\n");
				}
				return stringbuilder.toString();
			} catch (NacosException e) {
				e.printStackTrace();
			}
		} else {
	        FileInputStream in = null;
	        Properties properties = new Properties();
			try {
				in = new FileInputStream(DEFAULTPATH);
				properties.load(in);
				// Renames the file's tenantId entry to namespace, the key the Nacos client reads.
				if(properties.containsKey(TENANTID)) {
					properties.put("namespace", properties.getProperty(TENANTID));
					properties.remove(TENANTID);
				}
				//address.server.domain为服务注册地址域名
		        String edasDomain = System.getProperty("address.server.domain");
		        //address.server.port为服务注册地址端口
		        String edasPort = System.getProperty("address.server.port");
		        if (StringUtils.isBlank(edasDomain) || StringUtils.isBlank(edasPort)) {
		            if (LOG.isErrorEnabled()) {
		                LOG.error("获取edas服务失败,请检查 $CATALINA_OPTS 参数");
		            }
		            return "not exists";
		        }
				// A domain "reg.local" and port "8080" give the address "reg.local:8080".
				properties.put("serverAddr", edasDomain.concat(":").concat(edasPort));
				if (LOG.isInfoEnabled()) {
					LOG.info("serviceName:{}", serviceName);
					LOG.info("serverAddr:{}", properties.getProperty("serverAddr"));
				}
		        // Two threads can both pass the null check above and load properties, but only the
		        // first to enter here creates the client.
		        synchronized (EdasController.class) {
		            if (namingService == null) {
		                namingService = NacosFactory.createNamingService(properties);
		            }
		        }
				List<Instance> list = namingService.selectInstances(serviceName, true);
				StringBuilder stringbuilder = new StringBuilder();
				if (list != null && !list.isEmpty()) {
					for (Instance instance : list) {
						stringbuilder.append(instance.toString());
						stringbuilder.append("\n");
					}
				}
				return stringbuilder.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reached after any exception in either branch.
		return "not exists";
	}
}

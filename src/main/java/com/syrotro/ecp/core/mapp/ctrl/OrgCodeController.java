/*
 * Endpoints that fill, extend and reclaim an org-code quota cache kept by OrgCodeUtil. The bulk
 * endpoint takes a map from service name to entries of org code and instance count. It repeats
 * each code that many times, shuffles the result and caches it per service, then caches the list
 * of all service names. A second endpoint adds one code for a service, and the destroy endpoint
 * reclaims the codes held by this host.
 */
package com.syrotro.ecp.core.mapp.ctrl;

import com.syrotro.ecp.core.mapp.util.OrgCodeUtil;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.rest.DynamicService;
import com.syrotro.ecp.framework.util.IPUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DynamicService
public class OrgCodeController {
	
	private static final Logger LOG = LoggerFactory.getLogger(OrgCodeController.class);
	
	@PostMapping("/orgcode/cache")
	public String getserver(@RequestBody Map<String,List<Map<String,String>>> data) {
		List<String> serviceNameList = new ArrayList<String>();
		for (Map.Entry<String,List<Map<String,String>>> entry : data.entrySet()) {
			String servicename = entry.getKey();
			// Every key is recorded, even one whose entries add no codes.
			serviceNameList.add(servicename);
			List<Map<String, String>> orgCodeList = entry.getValue();
			List<String> caheList = new ArrayList<>();
			for (Map<String, String> orgCodeDetail : orgCodeList) {
				String orgCode = orgCodeDetail.get("orgCode");
				// An entry {"orgCode":"A","instances":"2"} adds "A" twice; a count of zero or less
				// adds nothing, and a missing or non-numeric count throws NumberFormatException.
				Integer instances = Integer.valueOf(orgCodeDetail.get("instances"));
				for (int i = 0; i < instances; i++) {
					caheList.add(orgCode);
				}
			}
			//需缓存orgcode额度
	        if (caheList.size() > 0) {
	        	// Shuffling puts the repeated codes in random order before they are cached.
	        	Collections.shuffle(caheList);
	        	OrgCodeUtil.cacheInitialization(servicename, caheList);
	        }
		}
        if (serviceNameList.size() > 0) {
			OrgCodeUtil.cacheServiceName(serviceNameList); 
        }
        return "ok";
    }
	
	
	/**
	 * 缓存某服务的orgcode
	 */
	@PostMapping("/orgcode/cache/temp")
	public String getserver(String serverName, String orgCode) {
		OrgCodeUtil.cacheTemp(serverName, orgCode);
        return "ok";
    }
	
    /**
     *  当前实例服务下线时，同时回收该实例的orgcode
     */
    @GetMapping("/orgcode/destory")
    public String orgCode() {
        try {
            LOG.info("========服务下线，调用stopOrgCode回收==========");
            // Any exception during reclaim is turned into the "fail" reply.
            stopOrgCode();
            return "ok"; 
        } catch (Exception e) {
            return "fail";
        }
        
    }
    
    /**
     * 回收
     */
    public void stopOrgCode() {
		String serverName= System.getProperty("server.name");
		// Reclaim happens only when org codes are enabled and this JVM has a server.name set.
		if(MappConst.orgCodeEnabled() && StringUtil.isNotEmpty(serverName)) {
			String host= IPUtil.getHostIP()+":"+MappConst.getServerPort();
            LOG.info("orgCode回收开始，serverName:{},host:{}",serverName, host);
            OrgCodeUtil.reclaimer(serverName,host);
		}
	}
}

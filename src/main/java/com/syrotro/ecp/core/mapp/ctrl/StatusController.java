/*
 * Status and registration endpoints backed by one shared MappEurekaRestService. They report that
 * the server is running, register an app name as a vip address under a fixed prefix, and return
 * server info for such an app.
 */
package com.syrotro.ecp.core.mapp.ctrl;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.eureka.MappEurekaRestService;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.rest.DynamicService;
import com.syrotro.ecp.framework.rest.IController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DynamicService
public class StatusController implements IController{
	
	private static final MappEurekaRestService INSTANCE = new MappEurekaRestService();
	
	private static final String vipAddressPrefix = "ecp.mapp.";
	
	@GetMapping("/Status")
	public String start() {
        return "the server [" + MappConst.getServerName() + "] is running";
    }
	
	@PostMapping("/reg/registerapp")
	public String regVipAddress(String appname) {
		// An appname "order" is registered as "ecp.mapp.order".
		INSTANCE.regVipAddress(vipAddressPrefix+appname);
		return appname;
    }
	
	@GetMapping("/reg/getapp")
	public ServerInfo getserver(String appname) {
		ServerInfo serverinfo=INSTANCE.getServerInfo(vipAddressPrefix+appname);
		// The returned info has its region set to "ecp" and its instance id set to the bare app
		// name, without the prefix.
		serverinfo.setRegon("ecp");
		serverinfo.setInstanceId(appname);
        return serverinfo;
    }

}

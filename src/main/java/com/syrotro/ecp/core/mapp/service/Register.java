/*
 * Lists a service's instances through the implementation RegisterServiceFactory chooses once at
 * class load.
 */
package com.syrotro.ecp.core.mapp.service;

import com.syrotro.ecp.core.mapp.ServerInfo;

import java.util.List;

public interface Register {
	Register INSTANCE = RegisterServiceFactory.getRegisterService();
	List<ServerInfo> getInstanceInfo(String serviceName);
	
}

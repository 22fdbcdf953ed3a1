/*
 * Registry service of type edas that wires EdasRestClient into the AbstractMappService lifecycle.
 * start runs init, which schedules a one-thread heartbeat. It then registers the VIP addresses
 * named in system properties and publishes them as mapp.vipAddress, where the heartbeat and stop
 * read them. stop cancels the heartbeat and deregisters. Single-server lookups go through
 * MappLoadBalanceService and are passed to setServerInfo. List lookups come straight from
 * EdasRestClient and can be narrowed by org code.
 */
package com.syrotro.ecp.core.mapp.edas;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.balance.MappLoadBalanceService;
import com.syrotro.ecp.core.mapp.cons.EcpMappConst;
import com.syrotro.ecp.core.mapp.cons.MappServiceRegisterType;
import com.syrotro.ecp.core.mapp.service.AbstractMappService;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappEdasRestService extends AbstractMappService {
    
    private final static Logger LOG = LoggerFactory.getLogger(MappEdasRestService.class);
    
    /**
     * Null until regHeartbeat runs, and null again after stop. Reads and writes are guarded by
     * this object's monitor.
     */
    private ScheduledExecutorService heartbeatExecutor;
    
    /**
     * Schedules the heartbeat task unless one is already running; start calls init too.
     */
    @Override
    public void init() {
        super.init();
        regHeartbeat();
    }
    
    /**
     * If any of the four system properties is missing, it returns after init, so the heartbeat is
     * scheduled but nothing is registered. Each VIP is registered in its own call, so register
     * sees a single address each time.
     */
    public void start() {
        this.init();
        String serverRegisterUrl = System.getProperty("mapp.serviceRegisterUrl");
        String name = System.getProperty("server.name");
        String region = System.getProperty("server.region");
        String vipAddress = System.getProperty("server.vipaddress");
        if (serverRegisterUrl == null || name == null || region == null || vipAddress == null) {
            return;
        }
        // the heartbeat and stop() read the services from here
        System.setProperty("mapp.vipAddress", vipAddress);
        String[] vips = vipAddress.split(",");
        for (String v : vips) {
            Properties props = new Properties();
            props.setProperty("mapp.name", name);
            props.setProperty("mapp.region", region);
            props.setProperty("mapp.vipAddress", v);
            props.setProperty("mapp.serviceRegisterUrl", serverRegisterUrl);
            EdasRestClient.register(props);
        }
    }
    
    /**
     * The synchronized null check means repeated init or start calls schedule only one task. The
     * interval is nacos.check.time in seconds, or the default constant when unset. A non-numeric
     * value throws NumberFormatException. The first run starts with no delay.
     */
    public final synchronized void regHeartbeat() {
    	if (heartbeatExecutor != null) {
    		return;
    	}
    	String checkTime = System.getProperty("nacos.check.time");
    	int time = EcpMappConst.NACOS_CHECK_TIME_DEFAULT;
    	if (checkTime != null && checkTime.trim().length()>0) {
    		time = Integer.parseInt(checkTime);
    	}
        heartbeatExecutor = Executors.newScheduledThreadPool(1);
        heartbeatExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
            	EdasRestClient.heartbeatVipAddress();
            }
        }, 0, time, TimeUnit.SECONDS);
    }
    
    /**
     * Region and name are split at the first dot of the service name. For example "/crm/order/v1"
     * gives "crm.order.v1", so region is "crm" and name is "order.v1". A service name with no dot
     * gives an index of -1, and substring throws.
     */
    public final void regVipAddress(String vipAddress) {
        String serverRegisterUrl = System.getProperty("mapp.serviceRegisterUrl");
        if (StringUtils.isNotEmpty(serverRegisterUrl) && StringUtils.isNotEmpty(vipAddress)) {
            String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);
            int i = serviceName.indexOf(".");
            String region = serviceName.substring(0, i);
            String name = serviceName.substring(i+1);
            Properties props = new Properties();
            props.setProperty("mapp.name", name);
            props.setProperty("mapp.region", region);
            props.setProperty("mapp.vipAddress", vipAddress);
            props.setProperty("mapp.serviceRegisterUrl", serverRegisterUrl);
            EdasRestClient.register(props);
        }
    }
    
    /**
     * shutdownNow interrupts a heartbeat that is running. Clearing the field lets a later init
     * schedule a new one. Deregistration runs outside the lock.
     */
    public void stop() {
        synchronized (this) {
            if (heartbeatExecutor != null) {
                heartbeatExecutor.shutdownNow();
                heartbeatExecutor = null;
            }
        }
        EdasRestClient.destory();
    }    

    /**
     * The load balancer's choice, which may be null, goes through setServerInfo before it is
     * returned.
     */
    public ServerInfo getServerInfo(String vipAddress) {
        ServerInfo serverInfo = MappLoadBalanceService.getBetterServer(vipAddress);
        setServerInfo(vipAddress, serverInfo);
        return serverInfo; 
    }
    
    public List<ServerInfo> getServerInfos(String vipAddress) {
        return EdasRestClient.getAllVipAddress(vipAddress);
    }

    @Override
    public MappServiceRegisterType getType() {
        return MappServiceRegisterType.edas;
    }

    /**
     * The gray version is not used; the call goes to the plain lookup.
     */
    public ServerInfo getServerInfo(String vipAddress, String grayVersion) {
        return getServerInfo(vipAddress);
    }

    public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion) {
        return getServerInfos(vipAddress);
    }
    
    public ServerInfo getServerInfo(String vipAddress, String grayVersion, String orgCode) {
        ServerInfo serverInfo = MappLoadBalanceService.getBetterServer(vipAddress, grayVersion, orgCode);

		if (LOG.isInfoEnabled()) {
	    	LOG.info("nacos serverInfo:{}", serverInfo);
	    	if (serverInfo != null) {
	    		LOG.info("nacos balance orgCode:{}", serverInfo.getOrgcode());
	    	}
	    }
        setServerInfo(vipAddress, serverInfo);
        return serverInfo;
    }
    
    /**
     * Example with orgCode "A" and instances tagged "A", "" and "B": only the "A" instance is
     * returned. With no "A" instance, the untagged ones are returned, and with neither, null. With
     * no orgCode given, only untagged instances count. An empty result is always null, never an
     * empty list.
     */
    public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion, String orgCode) {
        List<ServerInfo> list = getServerInfos(vipAddress);
        if (list == null || list.isEmpty()) {
        	return null;
        }
        List<ServerInfo> orgList = new ArrayList<>();
        List<ServerInfo> orgEmptyList = new ArrayList<>();
        // 有orgCode
        if (StringUtil.isNotEmpty(orgCode)) {
        	for (ServerInfo serverInfo : list) {
        		if (orgCode.equals(serverInfo.getOrgcode())) {
        			orgList.add(serverInfo);
        		}
        		if (StringUtil.isEmpty(serverInfo.getOrgcode())) {
        			orgEmptyList.add(serverInfo);
        		}
        	}
        	if (orgList.size() > 0) {
        		LOG.info("调用orgCode集群，vipAddress:{}, orgCode:{}", vipAddress, orgCode);
        		return orgList;
        	}
        	else if (orgEmptyList.size() > 0) {
        		LOG.info("调用未配置orgCode集群，vipAddress:{}, orgCode:{}", vipAddress, orgCode);
        		return orgEmptyList;
        	}
        	else {
        		return null;
        	}
        } else {
        	for (ServerInfo serverInfo : list) {
        		if (StringUtil.isEmpty(serverInfo.getOrgcode())) {
        			orgEmptyList.add(serverInfo);
        		}
        	}
        	if (orgEmptyList.size() > 0) {
        		LOG.info("调用未配置orgCode集群，vipAddress:{}, orgCode:{}", vipAddress, orgCode);
        		return orgEmptyList;
        	} else {
        		return null;
        	}
        }
    }
}

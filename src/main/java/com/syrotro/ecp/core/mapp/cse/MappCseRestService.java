/*
 * Ties the service lifecycle to CseRestClient. init starts a single-thread heartbeat timer, start
 * registers each comma-separated server.vipaddress, and stop cancels the timer and deregisters.
 * Registration passes the address in a Properties object, while heartbeats and deregistration read
 * it back from the mapp.vipAddress system property that start sets. The gray-version and orgCode
 * overloads ignore those extra arguments.
 */
package com.syrotro.ecp.core.mapp.cse;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.balance.MappLoadBalanceService;
import com.syrotro.ecp.core.mapp.cons.EcpMappConst;
import com.syrotro.ecp.core.mapp.cons.MappServiceRegisterType;
import com.syrotro.ecp.core.mapp.service.AbstractMappService;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class MappCseRestService extends AbstractMappService{

	private ScheduledExecutorService heartbeatExecutor;

	@Override
	public void init(){
		// The timer starts before anything is registered. The first zero-delay heartbeat may
		// therefore find no mapp.vipAddress or no instance; CseRestClient logs that, and later
		// ticks run again.
		super.init();
		regHeartbeat();
	}

    public void start(){
        init();
        String serverRegisterUrl = System.getProperty("mapp.serviceRegisterUrl");
        String name = System.getProperty("server.name");
        String region = System.getProperty("server.region");
        String vipAddress = System.getProperty("server.vipaddress");

        // All four properties must be set, or nothing is registered. CseRestClient.register reads
        // only the address.
        if(serverRegisterUrl != null && name != null && region != null && vipAddress != null){
            String[] vips = vipAddress.split(",");
            for(String v: vips){
                Properties props = new Properties();
                props.setProperty("mapp.name", name);
                props.setProperty("mapp.region", region);
                props.setProperty("mapp.vipAddress", v);
                // Overwritten on each pass, so after the loop it holds the last address, and
                // heartbeats and stop cover only that one.
                System.setProperty("mapp.vipAddress", v);
                props.setProperty("mapp.serviceRegisterUrl", serverRegisterUrl);
                CseRestClient.register(props);
            }
        }
    }

    public final void regHeartbeat() {
        // Seconds between heartbeats. A missing or blank value uses
        // EcpMappConst.CSE_CHECK_TIME_DEFAULT, and a non-numeric value throws
        // NumberFormatException.
        String checkTime = System.getProperty("cse.check.time");

        int time = EcpMappConst.CSE_CHECK_TIME_DEFAULT;
        if(checkTime != null && checkTime.trim().length() > 0){
            time = Integer.parseInt(checkTime);
        }

        if(heartbeatExecutor != null){
            heartbeatExecutor.shutdownNow();
        }
        heartbeatExecutor = Executors.newScheduledThreadPool(1);
        heartbeatExecutor.scheduleAtFixedRate(new Runnable() {
            public void run(){
                CseRestClient.heartbeatVipAddress();
            }
        }, 0, time, TimeUnit.SECONDS);
    }

	/**
	 * Registers one extra address without touching the mapp.vipAddress property, so this class
	 * sends no heartbeats for it and never deregisters it.
	 */
	public final void regVipAddress(String vipAddress) {

        String serverRegisterUrl = System.getProperty("mapp.serviceRegisterUrl");

        if(StringUtils.isNotEmpty(serverRegisterUrl) && StringUtils.isNotEmpty(vipAddress)){
            String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);
            // "/region/name" gives "region.name", split at the first dot into region "region" and
            // name "name". The name must contain a dot.
            int i = serviceName.indexOf(".");

            String region = serviceName.substring(0, i);
            String name = serviceName.substring(i + 1);

            Properties props = new Properties();
            props.setProperty("mapp.name", name);
            props.setProperty("mapp.region", region);
            props.setProperty("mapp.vipAddress", vipAddress);
            props.setProperty("mapp.serviceRegisterUrl", serverRegisterUrl);
            CseRestClient.register(props);
        }
	}

    public void stop(){
        if(heartbeatExecutor != null){
            // The timer is stopped before deletion so that no heartbeat runs against instances
            // being removed.
            heartbeatExecutor.shutdownNow();
            heartbeatExecutor = null;
        }
        CseRestClient.destory();
    }

    public ServerInfo getServerInfo(String vipAddress){
        ServerInfo serverInfo = MappLoadBalanceService.getBetterServer(vipAddress);
        setServerInfo(vipAddress, serverInfo);
        return serverInfo;
    }

    /**
     * Goes straight to the service center, unlike getServerInfo. The result may be empty or null.
     */
    public List<ServerInfo> getServerInfos(String vipAddress){
        return CseRestClient.getAllVipAddress(vipAddress);
    }

    @Override
    public MappServiceRegisterType getType(){
        return MappServiceRegisterType.cse;
    }

    /**
     * This overload and the ones below ignore the gray version and org code and fall back to the
     * address-only lookups.
     */
    public ServerInfo getServerInfo(String vipAddress, String grayVersion){
        return getServerInfo(vipAddress);
    }

    public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion){
        return getServerInfos(vipAddress);
    }

    public ServerInfo getServerInfo(String vipAddress, String grayVersion, String orgCode) {
        return getServerInfo(vipAddress);
    }

    public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion, String orgCode) {
        return getServerInfos(vipAddress);
    }
}

/*
 * Registers this server with Consul under each comma-separated address in server.vipaddress,
 * repeats that registration on a single-thread timer started from init, and deregisters the same
 * instance IDs on stop. Lookups work in two ways. getServerInfo picks one server through
 * MappLoadBalanceService. getServerInfos queries Consul directly: it first deregisters every
 * instance whose health status is critical, then maps the catalog entries to ServerInfo objects.
 * The gray-version overloads keep only instances whose registered gray.version metadata equals the
 * requested value, and the orgCode overloads ignore the org code.
 */
package com.syrotro.ecp.core.mapp.consul;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.balance.MappLoadBalanceService;
import com.syrotro.ecp.core.mapp.cons.EcpMappConst;
import com.syrotro.ecp.core.mapp.cons.MappServiceRegisterType;
import com.syrotro.ecp.core.mapp.consul.model.ConsulRegisterModel;
import com.syrotro.ecp.core.mapp.consul.model.ConsulServiceInfo;
import com.syrotro.ecp.core.mapp.consul.model.ConsulServiceStatus;
import com.syrotro.ecp.core.mapp.service.AbstractMappService;
import com.syrotro.ecp.core.mapp.util.AddressUtil;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappConsulService extends AbstractMappService{
    private static final Logger logger = LoggerFactory.getLogger(MappConsulService.class);

    /**
     * Filled with the whole comma-separated address list and the register URL, and written once
     * per registration pass, so it repeats on every timer tick.
     */
    private static final String MESSAGE = "microservice register consul ({}) - ({})ns";

    /**
     * Single timer thread created by regHeartbeat, replaced when init runs again and set to null
     * by stop.
     */
    private ScheduledExecutorService heartbeatExecutor;

    @Override
    public void init(){
        // The parent init runs first. Then the timer is scheduled with zero delay, so its first
        // registration starts on the timer thread at once.
        super.init();
        regHeartbeat();
    }

    public void start(){
        // The direct call below runs on the caller's thread, so its registration requests have
        // been sent by the time start returns, whatever the timer thread is doing.
        init();
        registerService();
    }

    /**
     * Called from start and from the timer. Every property is read again on each call, so a
     * changed value takes effect on the next tick.
     */
    private void registerService(){
        String serverRegisterUrl = System.getProperty("mapp.serviceRegisterUrl");
        String vipAddress = System.getProperty("server.vipaddress");
        String ip = AddressUtil.getHostIP();
        int port = getSelfPort();
        String contextPath = MappConst.getServerContextPath();

        String grayVersion = ServerProps.getProperty("gray.version");

        // Both properties must be set, or nothing is registered and nothing is logged. The
        // register URL is only checked here and logged, not passed to the client.
        if(serverRegisterUrl != null && vipAddress != null){
            // Example: "/a/b,/c/d" gives two registrations. Each is named by the converted address
            // and keyed by that name plus this host's IP and port.
            String[] vips = vipAddress.split(",");
            for(String v: vips){

                String newVipaddress = ConsulRestClient.convertToVipaddress(v);

                ConsulRegisterModel consulRegisterModel = new ConsulRegisterModel();
                consulRegisterModel.setID(ConsulRestClient.convertToInstanceId(newVipaddress, ip, port));
                consulRegisterModel.setName(newVipaddress);
                consulRegisterModel.setAddress(ip);
                consulRegisterModel.setPort(port);
                consulRegisterModel.setEnableTagOverride(false);

                List<String> tagList = new ArrayList<String>();
                tagList.add("primary");
                tagList.add("v1");
                consulRegisterModel.setTags(tagList);

                Map<String, String> metaMap = new HashMap<String, String>();
                metaMap.put("contextpath", contextPath);
                //灰度版本号
                if(StringUtils.isNotBlank(grayVersion)){
                    metaMap.put("gray.version", grayVersion);
                }
                consulRegisterModel.setMeta(metaMap);

                Map<String, String> checkMap = new HashMap<String, String>();
                // Consul opens a TCP connection to this host and port every 10 seconds with a 3
                // second timeout, and removes the service once it has stayed critical for 90
                // seconds.
                checkMap.put("DeregisterCriticalServiceAfter","90s");
                checkMap.put("TCP", ip + ":" + port);
                checkMap.put("Interval","10s");
                checkMap.put("Timeout","3s");
                consulRegisterModel.setCheck(checkMap);

                Map<String, Integer> weightsMap = new HashMap<String, Integer>();
                // Consul service weights: 10 while the check passes and 1 while it is in warning
                // state.
                weightsMap.put("Passing", 10);
                weightsMap.put("Warning", 1);
                consulRegisterModel.setWeights(weightsMap);

                // A RuntimeException here skips the remaining addresses of this pass.
                ConsulRestClient.register(consulRegisterModel);
            }

            if (logger.isInfoEnabled()) {
                logger.info(MESSAGE, vipAddress, serverRegisterUrl);
            }
        }
    }

    public void stop(){
        // The timer is stopped first so that no further tick re-registers the instances deleted
        // below.
        if(heartbeatExecutor != null){
            heartbeatExecutor.shutdownNow();
            heartbeatExecutor = null;
        }

        String vipAddress = System.getProperty("server.vipaddress");
        String ip = AddressUtil.getHostIP();
        int port = getSelfPort();
        // Rebuilds the same instance IDs as registerService from address, host IP and port, so
        // server.vipaddress must be set and must match what was registered.
        String[] vips = vipAddress.split(",");
        for(String v: vips){
            String newVipaddress = ConsulRestClient.convertToVipaddress(v);
            String instanceId = ConsulRestClient.convertToInstanceId(newVipaddress, ip, port);
            ConsulRestClient.delRegister(instanceId);
        }
    }

    public ServerInfo getServerInfo(String vipAddress){
        // Selection is delegated to the load balancer, and its result is also handed to the
        // inherited setServerInfo under this address.
        ServerInfo serverInfo = MappLoadBalanceService.getBetterServer(vipAddress);
        setServerInfo(vipAddress, serverInfo);
        return serverInfo;
    }

    public List<ServerInfo> getServerInfos(String vipAddress){
        // Cleans up before listing: every instance that Consul reports as critical is
        // deregistered, so each lookup changes the registry as a side effect.
        String newVipaddress = ConsulRestClient.convertToVipaddress(vipAddress);
        List<ConsulServiceStatus> consulServiceStatusList = ConsulRestClient.getServerStatus(newVipaddress);
        // A null status list ends the lookup with null and skips the catalog query. An empty list
        // skips the cleanup and goes on.
        if(consulServiceStatusList == null) return null;
        for(ConsulServiceStatus consulServiceStatus: consulServiceStatusList){
            if("critical".equalsIgnoreCase(consulServiceStatus.getStatus())){
                ConsulRestClient.delRegister(consulServiceStatus.getServiceID());
            }
        }

        List<ConsulServiceInfo> consulServiceInfoList = ConsulRestClient.getServerInfos(newVipaddress);
        if(consulServiceInfoList != null){
            List<ServerInfo> serverInfoList = new ArrayList<ServerInfo>();
            for(ConsulServiceInfo consulServiceInfo: consulServiceInfoList){
                ServerInfo serverInfo = new ServerInfo();
                String contextpath = consulServiceInfo.getServiceMeta().get("contextpath");
                // Missing or blank contextpath metadata falls back to "/". Each entry carries the
                // caller's original vipAddress, not the converted Consul name.
                serverInfo.setContextPath(StringUtils.isBlank(contextpath)?"/":contextpath);
                serverInfo.setInstanceId(consulServiceInfo.getServiceID());
                serverInfo.setIpAddress(consulServiceInfo.getServiceAddress());
                serverInfo.setPort(consulServiceInfo.getServicePort());
                serverInfo.setVipAddress(vipAddress);
                serverInfoList.add(serverInfo);
            }
            return serverInfoList;
        }
        // Null only when the catalog query returned null. An empty catalog yields an empty list.
        return null;
    }

    private void regHeartbeat() {
        // Seconds between ticks. A missing or blank value uses
        // EcpMappConst.CONSUL_CHECK_TIME_DEFAULT, and a non-numeric value throws
        // NumberFormatException out of init before the timer is replaced.
        String checkTime = System.getProperty("consul.check.time");

        int time = EcpMappConst.CONSUL_CHECK_TIME_DEFAULT;
        if(checkTime != null && checkTime.trim().length() > 0){
            time = Integer.parseInt(checkTime);
        }

        // Runs registerService() immediately and then every time seconds, so start() sends the
        // first registration twice. Exceptions are caught in run() so that later runs of the
        // scheduleAtFixedRate task continue.
        if(heartbeatExecutor != null){
            // An earlier timer is stopped so that repeated init calls leave only one timer
            // running.
            heartbeatExecutor.shutdownNow();
        }
        heartbeatExecutor = Executors.newScheduledThreadPool(1);
        heartbeatExecutor.scheduleAtFixedRate(new Runnable() {
            public void run(){
                try{
                    registerService();
                }catch(RuntimeException e){
                    logger.warn("consul register failed", e);
                }

            }
        }, 0, time, TimeUnit.SECONDS);
    }

    private static int getSelfPort(){
        return MappConst.getServerPort();
    }

    @Override
    public MappServiceRegisterType getType() {
        return MappServiceRegisterType.consul;
    }

    public ServerInfo getServerInfo(String vipAddress, String grayVersion) {
        // Same as the address-only lookup, but the load balancer is also given the gray version to
        // choose by.
        ServerInfo serverInfo = MappLoadBalanceService.getBetterServer(vipAddress, grayVersion);
        setServerInfo(vipAddress, serverInfo);
        return serverInfo;
    }

    public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion) {
        // A blank gray version lists all instances.
        if(org.apache.commons.lang3.StringUtils.isBlank(grayVersion)) return getServerInfos(vipAddress);
        // Same critical-instance cleanup and null handling as getServerInfos(String), followed by
        // a per-instance gray filter.
        String newVipaddress = ConsulRestClient.convertToVipaddress(vipAddress);
        List<ConsulServiceStatus> consulServiceStatusList = ConsulRestClient.getServerStatus(newVipaddress);
        if(consulServiceStatusList == null) return null;
        for(ConsulServiceStatus consulServiceStatus: consulServiceStatusList){
            if("critical".equalsIgnoreCase(consulServiceStatus.getStatus())){
                ConsulRestClient.delRegister(consulServiceStatus.getServiceID());
            }
        }

        List<ConsulServiceInfo> consulServiceInfoList = ConsulRestClient.getServerInfos(newVipaddress);
        if(consulServiceInfoList != null){
            List<ServerInfo> serverInfoList = new ArrayList<ServerInfo>();
            for(ConsulServiceInfo consulServiceInfo: consulServiceInfoList){
                ServerInfo serverInfo = new ServerInfo();
                //灰度版本号
                String serverVersion = consulServiceInfo.getServiceMeta().get("gray.version");

                // Exact, case-sensitive match. A request for "g1" skips instances tagged "G1" and
                // instances with no gray.version, so the list can be empty even when instances
                // exist.
                if(grayVersion.equals(serverVersion)){
                    String contextpath = consulServiceInfo.getServiceMeta().get("contextpath");
                    serverInfo.setContextPath(StringUtils.isBlank(contextpath)?"/":contextpath);
                    serverInfo.setInstanceId(consulServiceInfo.getServiceID());
                    serverInfo.setIpAddress(consulServiceInfo.getServiceAddress());
                    serverInfo.setPort(consulServiceInfo.getServicePort());
                    serverInfo.setVipAddress(vipAddress);
                    serverInfoList.add(serverInfo);
                }
            }
            return serverInfoList;
        }
        return null;
    }

    public ServerInfo getServerInfo(String vipAddress, String grayVersion, String orgCode) {
        // orgCode is not used; only the address and gray version decide the server.
        return getServerInfo(vipAddress, grayVersion);
    }

    public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion, String orgCode) {
        return getServerInfos(vipAddress, grayVersion);
    }

}

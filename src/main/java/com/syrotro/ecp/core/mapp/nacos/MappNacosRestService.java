/*
 * Registers this node with Nacos through NacosRestClient, keeps a scheduled heartbeat running,
 * picks service instances for callers, and lists every registered service over the Nacos HTTP API.
 * start registers and then schedules heartbeats; stop cancels the scheduler and tears down the
 * client. Single-instance lookups go through MappLoadBalanceService and are recorded with the
 * inherited setServerInfo, while list lookups can be narrowed by gray version and orgCode.
 * getAllInstance builds the two static URLs from configuration, fetches the service names and then
 * requests each service's instance list.
 */
package com.syrotro.ecp.core.mapp.nacos;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.balance.MappLoadBalanceService;
import com.syrotro.ecp.core.mapp.cons.EcpMappConst;
import com.syrotro.ecp.core.mapp.cons.MappServiceRegisterType;
import com.syrotro.ecp.core.mapp.model.CommonServiceInfo;
import com.syrotro.ecp.core.mapp.model.nacos.NacosServiceView;
import com.syrotro.ecp.core.mapp.service.AbstractMappService;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.tool.MappUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class MappNacosRestService extends AbstractMappService{
    private static final Logger LOG = LoggerFactory.getLogger(MappNacosRestService.class);
    
    /**
     * Built by initParameters and shared by every instance because they are static; they stay
     * unset until a register URL or server-addr is configured.
     */
    private static String serviceUrl;
    private static String instanceUrl;
    /**
     * Volatile so that a scheduler created in regHeartbeat is seen by stop running on another
     * thread.
     */
    private volatile ScheduledExecutorService heartbeatExecutor;
    
    @Override
    public void init() {
        super.init();
        
    }
    
    public void start() {
        
        // Registration runs before heartbeats are scheduled, and the first heartbeat follows three
        // seconds later.
        NacosRestClient.register();
        regHeartbeat();
        
    }
    
    /**
     * The interval comes from the nacos.check.time system property, in seconds, and defaults to
     * 90. A non-numeric value throws NumberFormatException out of start. Each call replaces the
     * scheduler of the call before, shutting it down.
     */
    public final void regHeartbeat() {
        int num = 3;
        String checkTime = System.getProperty("nacos.check.time");
        int time = EcpMappConst.NACOS_CHECK_TIME_DEFAULT;
        if (checkTime != null && checkTime.trim().length() > 0) {
            time = Integer.parseInt(checkTime);
        }
    	if (heartbeatExecutor != null) {
    	    heartbeatExecutor.shutdownNow();
    	}
    	heartbeatExecutor = Executors.newScheduledThreadPool(1);
    	// Fixed-rate timing: with time 30 the task runs at 3, 33 and 63 seconds, and so on; if one
    	// run throws, later runs are suppressed.
    	heartbeatExecutor.scheduleAtFixedRate(new Runnable()
    	{
    		@Override
    		public void run(){
                NacosRestClient.heartbeatVipAddress();
    		}
    	}, 3, time, TimeUnit.SECONDS);
  
    }

    public void stop() {

        if (heartbeatExecutor != null) {
            heartbeatExecutor.shutdownNow();
            // Clearing the field lets a later start build a fresh scheduler.
            heartbeatExecutor = null;
        }
        NacosRestClient.destory();
        
    }
    
    public ServerInfo getServerInfo(String vipAddress) {
        //根据vipAddress去nacos查询所有服务，负载均衡的时候使用
        ServerInfo serverInfo = MappLoadBalanceService.getBetterServer(vipAddress);
        if(LOG.isInfoEnabled()){
            LOG.info("serverInfo:{}", serverInfo);
        }
        setServerInfo(vipAddress,serverInfo);
        return serverInfo;
    }

    public List<ServerInfo> getServerInfos(String vipAddress) {
        //根据vipAddress去nacos查询所有服务，负载均衡的时候使用
        return NacosRestClient.getAllVipAddress(vipAddress);
    }

    @Override
    public MappServiceRegisterType getType() {
        return MappServiceRegisterType.nacos;
    }

    public ServerInfo getServerInfo(String vipAddress, String grayVersion) {
        // 灰度处理 version
        ServerInfo serverInfo = MappLoadBalanceService.getBetterServer(vipAddress ,grayVersion);
        if(LOG.isInfoEnabled()){
            LOG.info("serverInfo:{}", serverInfo);
        }
        setServerInfo(vipAddress,serverInfo);
        return serverInfo;
    }

    public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion) {
        // 灰度处理 version
        return NacosRestClient.getAllVipAddress(vipAddress, grayVersion);
    }

  public ServerInfo getServerInfo(String vipAddress, String grayVersion, String orgCode) {
    // 灰度处理 version 根据orgCode分配具体集群
    ServerInfo serverInfo = MappLoadBalanceService
        .getBetterServer(vipAddress, grayVersion, orgCode);
    if (LOG.isInfoEnabled()) {
      LOG.info("nacos serverInfo:{}", serverInfo);
      // Guarded because the balancer can return null, which would otherwise fail on getOrgcode.
      if (serverInfo != null) {
        LOG.info("nacos balance orgCode:{}", serverInfo.getOrgcode());
      }
    }
    setServerInfo(vipAddress, serverInfo);
    return serverInfo;
  }

  public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion, String orgCode) {
    // 灰度处理 version 根据orgCode分配具体集群
    List<ServerInfo> list = getServerInfos(vipAddress, grayVersion);
    if (list == null || list.isEmpty()) {
      return null;
    }
    List<ServerInfo> orgList = new ArrayList<ServerInfo>();
    List<ServerInfo> orgEmptyList = new ArrayList<ServerInfo>();
    // 判断虚拟机编码下，是否存在集群地址
    if (StringUtil.isNotEmpty(orgCode)) {
      for (ServerInfo serverInfo : list) {
        if (orgCode.equals(serverInfo.getOrgcode())) {
          orgList.add(serverInfo);
        }
        //没有配置集群虚拟机编码，则调用共享集群
        if (StringUtil.isEmpty(serverInfo.getOrgcode())) {
          orgEmptyList.add(serverInfo);
        }
      }
      if (orgList.size() > 0) {
        LOG.info("调用orgCode集群，vipAddress:{}, orgCode:{}", vipAddress, orgCode);
        return orgList;
      }
      if (orgEmptyList.size() > 0) {
        LOG.info("调用未配置orgCode集群，vipAddress:{}, orgCode:{}", vipAddress, orgCode);
        return orgEmptyList;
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
      }
    }
    // Null, not an empty list, signals that nothing matched.
    return null;
  }

  /**
   * One page of 99999 is requested so that all service names arrive in a single call.
   */
  private static String nsServiceAPI = "/v1/ns/service/list?pageNo=1&pageSize=99999";
  private static String nsInstanceAPI = "/v1/ns/instance/list?";
  private static String username = null;
  private static String password = null;

  @Override
  public List<CommonServiceInfo> getAllInstance() {
    initParameters();
    List<String> names = getAllServiceName();
    // getAllServiceName returns null when the request or parse fails, so the assertion throws
    // IllegalArgumentException.
    Assert.notNull(names, "Service name must not be null !");

    List<CommonServiceInfo> allServiceInfos = new ArrayList<>();
    // 获取服务实例
    for (String name : names) {
      // The name is appended straight after serviceName=, giving for example
      // .../instance/list?&username=u&password=p&serviceName=orders.
      String srvInfoStr = MappUtil.doGet(instanceUrl.concat(name));
      CommonServiceInfo srvInfo = JSONObject.parseObject(srvInfoStr, CommonServiceInfo.class);
      allServiceInfos.add(srvInfo);
    }
    return allServiceInfos;
  }

  private void initParameters( ) {
    // Rebuilt while either URL is blank, so a later call retries once configuration is present.
    boolean noInit = StringUtils.isBlank(serviceUrl) || StringUtils.isBlank(instanceUrl);
    if (noInit) {
      String pre = ServerProps.getProperty("mapp.serviceRegisterUrl");
      if (StringUtils.isBlank(pre)) {
        String serverAddr = ServerProps.getProperty("spring.cloud.nacos.discovery.server-addr");
        if (!StringUtils.isEmpty(serverAddr)) {
          pre = "http://".concat(serverAddr).concat("/nacos");
        }
      }

      if (StringUtils.isNotBlank(pre)) {
        // pre = http://ip:port/nacos
        pre = dealPath(pre);
        serviceUrl = pre.concat(authAccess(nsServiceAPI));

        // http://ip:port/nacos/v1/ns/instance/list?&username=...&password=...&serviceName=
        instanceUrl = pre.concat(authAccess(nsInstanceAPI).concat("&serviceName="));

      }
    }
  }

  /**
   * 获取所有服务名称
   * @return
   */
  private static List<String> getAllServiceName() {
    List<String> list = null;
    try {
      // A null view makes getDoms throw inside the try, so it is logged and null is returned.
      String services = MappUtil.doGet(serviceUrl);
      NacosServiceView serviceView = JSONObject.parseObject(services, NacosServiceView.class);
      list = serviceView.getDoms();
    } catch (Exception e) {
      if (LOG.isErrorEnabled()) {
        LOG.error("getAllServiceName-".concat(e.toString()), e);
      }
    }
    return list;
  }

  public static String dealPath(String path) {
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    return path;
  }

  private static String authAccess(String nsAPI) {

    // Credentials are cached statically and reread only while either one is blank; each non-blank
    // one is appended, so the instance path becomes list?&username=u&password=p.
    if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
      username = ServerProps.getProperty("mapp.serviceRegisterUsername");
      password = ServerProps.getProperty("mapp.serviceRegisterPassword");
    }
    if (StringUtils.isNotBlank(username)) {
      nsAPI = nsAPI.concat("&username=").concat(username);
    }
    if (StringUtils.isNotBlank(password)) {
      nsAPI = nsAPI.concat("&password=").concat(password);
    }

    return nsAPI;
  }
}

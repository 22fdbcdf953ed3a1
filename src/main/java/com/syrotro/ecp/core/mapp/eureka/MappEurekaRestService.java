/*
 * Registers this server with a Eureka registry over REST and answers service-address lookups.
 * start first runs init, which schedules a one-thread heartbeat. It then reads the register URL,
 * server name, region and a comma-separated vip list from ServerProps and registers one property
 * set per vip through EurekaRestClient; if any of these is missing it only logs a warning and
 * returns. regVipAddress registers one more vip path later on, lookups try the load balancer
 * before the client, and stop cancels the heartbeat before tearing the client down.
 */
package com.syrotro.ecp.core.mapp.eureka;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.balance.MappLoadBalanceService;
import com.syrotro.ecp.core.mapp.cons.EcpMappConst;
import com.syrotro.ecp.core.mapp.cons.MappServiceRegisterType;
import com.syrotro.ecp.core.mapp.service.AbstractMappService;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EUREKA支持
 */
public class MappEurekaRestService extends AbstractMappService {
	private static final Logger LOG = LoggerFactory.getLogger(MappEurekaRestService.class);
	
	/**
	 * The four placeholders take region, name, vip address and register URL, in that order.
	 */
	private static final String MESSAGE = "microservice register ({}:{}:{}) - ({})ns";

	/**
	 * Heartbeat scheduler; replaced on every regHeartbeat call and shut down in stop.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	public void init() {
		super.init();
		// The heartbeat is scheduled here, before start checks its settings, so it runs even when
		// registration is skipped.
		regHeartbeat();
	}

	@Override
	public void start() {
		init();
		
		String serverRegisterUrl = ServerProps.getProperty("mapp.serviceRegisterUrl");
		// mapp.serviceRegisterUrl wins and the Eureka defaultZone key is only the fallback, though
		// the warning below names only the first key.
		if(serverRegisterUrl == null){
			serverRegisterUrl = ServerProps.getProperty("eureka.client.serviceUrl.defaultZone");
		}
		String name = ServerProps.getProperty("server.name");
		String region = ServerProps.getProperty("server.region");
		String vipAddress = ServerProps.getProperty("server.vipaddress");
		
		if(serverRegisterUrl == null || name == null || region == null || vipAddress == null){
			if(LOG.isWarnEnabled()){
				StringBuilder sb = new StringBuilder("无法注册到eureka注册中心，原因：未配置如下配置项【 ");
				if(serverRegisterUrl == null){
					sb.append("mapp.serviceRegisterUrl").append(" ");
				}
				if(name == null){
					sb.append("server.name").append(" ");
				}
				if(region == null){
					sb.append("server.region").append(" ");
				}
				if(vipAddress == null){
					sb.append("server.vipaddress").append(" ");
				}
				sb.append("】");
				LOG.warn(sb.toString());
			}
			return ;
		}
		// Each comma-separated entry is registered on its own, untrimmed: "a,b" gives two register
		// calls with mapp.vipAddress "a" and then "b".
		String[] vips= vipAddress.split(",");
		for (String v : vips) {
			Properties props = new Properties();
			String springApplicationName = ServerProps.getProperty("spring.application.name");
			if(!StringUtil.isNullOrTrimEmptyString(springApplicationName)){
				props.setProperty("spring.application.name", springApplicationName);
			}
			props.setProperty("mapp.name", name);
			props.setProperty("mapp.region", region);
			props.setProperty("mapp.vipAddress", v);
			props.setProperty("server.contextpath", MappConst.getServerContextPath());
			EurekaRestClient.register(props);
		}
		if(LOG.isInfoEnabled()){
			LOG.info(MESSAGE, new Object[]{region , name , vipAddress , serverRegisterUrl});
		}
	}

	public final void regHeartbeat() {
		// Interval in seconds; absent or blank uses the default, and a non-numeric value throws
		// NumberFormatException out of init.
		String checkTime = ServerProps.getProperty("eureka.check.time");
		int time = EcpMappConst.EUREKA_CHECK_TIME_DEFAULT;
		if(checkTime != null && checkTime.trim().length() > 0){
			time = Integer.parseInt(checkTime);
		}
		// Shutting down any previous scheduler keeps a repeated init from leaving two heartbeat
		// threads running.
		if(scheduledExecutorService != null){
			scheduledExecutorService.shutdownNow();
		}
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				// Throwable is caught because an exception escaping run would stop
				// scheduleAtFixedRate from running any later beat.
				try{
					EurekaRestClient.heartbeatVipAddress();
				}catch(Throwable e){
					if(LOG.isErrorEnabled()){
						LOG.error("Eureka心跳时发生异常", e);
					}
				}
			}
		}, 0, time, TimeUnit.SECONDS);
	}

	/**
	 * Splits a path into region and name: "/ecp/order/api" becomes "ecp.order.api", so region is
	 * "ecp" and name "order.api", while mapp.vipAddress keeps the original path. A path with no
	 * second slash makes indexOf return -1 and substring throw.
	 */
	public final void regVipAddress(String vipAddress) {
		String serverRegisterUrl = ServerProps.getProperty("mapp.serviceRegisterUrl");
		if(serverRegisterUrl == null){
			serverRegisterUrl = ServerProps.getProperty("eureka.client.serviceUrl.defaultZone");
		}
		// With an empty register URL or vip address nothing is registered and nothing is logged.
		if(StringUtils.isNotEmpty(serverRegisterUrl) && StringUtils.isNotEmpty(vipAddress)){
			String serviceName = vipAddress.replaceAll("\\/", ".");
			serviceName = serviceName.substring(1);
			int i = serviceName.indexOf(".");
			String region = serviceName.substring(0 ,i);
			String name = serviceName.substring(i+1);
			Properties props = new Properties();
			String springApplicationName = ServerProps.getProperty("spring.application.name");
			if(!StringUtil.isNullOrTrimEmptyString(springApplicationName)){
				props.setProperty("spring.application.name", springApplicationName);
			}
			props.setProperty("mapp.name", name);
			props.setProperty("mapp.region", region);
			props.setProperty("mapp.vipAddress", vipAddress);
			props.setProperty("server.contextpath", MappConst.getServerContextPath());
			EurekaRestClient.register(props);
			if(LOG.isInfoEnabled()){
				LOG.info(MESSAGE, new Object[]{region, name, vipAddress, serverRegisterUrl});
			}
		}
	}
	
	@Override
	public void stop() {
		if(scheduledExecutorService != null){
			scheduledExecutorService.shutdownNow();
		}
		// The heartbeat is cancelled before the client is torn down so no new beat starts against
		// it.
		EurekaRestClient.destory();
	}

	@Override
	public ServerInfo getServerInfo(String vipAddress) {
		// A server chosen by the load balancer is also stored through setServerInfo; otherwise the
		// client's own lookup result is returned as is.
		ServerInfo serverInfo = MappLoadBalanceService.getBetterServer(vipAddress);
		if(serverInfo != null){
			setServerInfo(vipAddress, serverInfo);
		}else{
			serverInfo = EurekaRestClient.getVipAddress(vipAddress);
		}
		return serverInfo;
	}

	@Override
	public List<ServerInfo> getServerInfos(String vipAddress) {
		return EurekaRestClient.getAllVipAddress(vipAddress);
	}

	@Override
	public MappServiceRegisterType getType() {
		return MappServiceRegisterType.eureka;
	}

	@Override
	public ServerInfo getServerInfo(String vipAddress, String grayVersion) {
		// This overload and the ones below drop grayVersion and orgCode and answer as the
		// single-argument lookups do.
		return this.getServerInfo(vipAddress);
	}

	@Override
	public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion) {
		return this.getServerInfos(vipAddress);
	}

	@Override
	public ServerInfo getServerInfo(String vipAddress, String grayVersion, String orgCode) {
		return this.getServerInfo(vipAddress);
	}

	@Override
	public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion, String orgCode) {
		return this.getServerInfos(vipAddress);
	}
	
	
}

/*
 * Registers this service with a DAP Eureka-style registry and resolves vip addresses to servers,
 * leaving the network calls to DapEurekaRestClient. start() first runs init(), which starts a
 * single-thread heartbeat schedule. It then registers once for each comma-separated vip address
 * read from system properties. Lookups try the load balancer first and fall back to the registry
 * client. The overloads taking gray version or org code ignore those arguments, and stop() cancels
 * the heartbeat before the client is torn down.
 */
package com.syrotro.ecp.core.mapp.dap;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAP 客户端注册
 */
public class MappDapEurekaRestService extends AbstractMappService {
	private static final Logger logger = LoggerFactory.getLogger(MappDapEurekaRestService.class);

    private static final String MESSAGE = "microservice register ({}:{}:{}) - ({})ns";

    /**
     * Replaced on each regHeartbeat call and set to null by stop.
     */
    private volatile ScheduledExecutorService heartbeatExecutor;

    @Override
    public void init() {
        super.init();
        regHeartbeat();
    }

    @Override
    public void start() {
        init();

        // DAP 注册中心地址
        String serverRegisterUrl = System.getProperty("mapp.serviceRegisterUrl");
        // mapp.serviceRegisterUrl takes precedence; defaultZone is the fallback, and with neither
        // set nothing is registered.
        if (serverRegisterUrl == null) {
            serverRegisterUrl = System.getProperty("eureka.client.serviceUrl.defaultZone");
        }

        // Name and vip address default to spring.application.name; region defaults to "syrotro",
        // so it is never null.
        String name = System.getProperty("server.name", System.getProperty("spring.application.name"));
        String region = System.getProperty("server.region", "syrotro");
        String vipAddress = System.getProperty("server.vipaddress", System.getProperty("spring.application.name"));
        logger.info(name+" "+region+" "+vipAddress);
        if (serverRegisterUrl != null && name != null && region != null && vipAddress != null) {
        	// A value "a,b" causes two registrations with the same name and region, one for each
        	// vip address.
        	String[] vips=vipAddress.split(",");
        	for (String v : vips) {
				Properties props = new Properties();
				props.setProperty("mapp.name", name);
				props.setProperty("mapp.region", region);
				props.setProperty("mapp.vipAddress", v);
				DapEurekaRestClient.register(props);
			}
            if (logger.isInfoEnabled()) {
                // Logs the whole comma-separated vip string once, not each registration.
                logger.info(MESSAGE, new Object[]{region, name, vipAddress, serverRegisterUrl});
            }
        }
    }

    public final void regHeartbeat() {
        String checkTime = System.getProperty("eureka.check.time");
        // A blank or unset eureka.check.time keeps the default; a non-numeric value makes parseInt
        // throw before any executor is created.
        int time = EcpMappConst.EUREKA_CHECK_TIME_DEFAULT;
        if (checkTime != null && checkTime.trim().length()>0) {
            time = Integer.parseInt(checkTime);
        }

        // Shuts down the earlier executor so that calling init again does not leave two heartbeat
        // schedules running.
        if (heartbeatExecutor != null) {
            heartbeatExecutor.shutdownNow();
        }
        heartbeatExecutor = Executors.newScheduledThreadPool(1);
        // The first run has delay 0, and later runs come every `time` seconds; if run throws,
        // ScheduledExecutorService stops all later runs of this schedule.
        heartbeatExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                DapEurekaRestClient.heartbeatVipAddress();
            }
        }, 0, time, TimeUnit.SECONDS);
    }

    /**
     * 注册别名
     */
    @Override
    public final void regVipAddress(String vipAddress) {
		// eureka注册中心
        String serverRegisterUrl = System.getProperty("mapp.serviceRegisterUrl");
        if (serverRegisterUrl == null) {
            serverRegisterUrl = System.getProperty("eureka.client.serviceUrl.defaultZone");
        }
        if (StringUtils.isNotEmpty(serverRegisterUrl) && StringUtils.isNotEmpty(vipAddress)) {
			// "/ecp/order" becomes ".ecp.order" and then "ecp.order", which splits at the first
			// dot into region "ecp" and name "order"; with no dot, indexOf gives -1 and substring
			// throws StringIndexOutOfBoundsException.
			String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);
			int i = serviceName.indexOf(".");
			String region = serviceName.substring(0, i);
			String name = serviceName.substring(i + 1);
			Properties props = new Properties();
			props.setProperty("mapp.name", name);
			props.setProperty("mapp.region", region);
			props.setProperty("mapp.vipAddress", vipAddress);
			DapEurekaRestClient.register(props);
			if (logger.isInfoEnabled()) {
				logger.info(MESSAGE, new Object[] { region, name, vipAddress, serverRegisterUrl});
			}
		}
    }

    @Override
    public void stop() {
        if (heartbeatExecutor != null) {
            // Cancels pending heartbeats before destory tears down the client; shutdownNow does
            // not wait for a run already in progress.
            heartbeatExecutor.shutdownNow();
            heartbeatExecutor = null;
        }
        DapEurekaRestClient.destory();
    }

    @Override
    public ServerInfo getServerInfo(String vipAddress) {
        ServerInfo serverInfo = MappLoadBalanceService.getBetterServer(vipAddress);
        if (serverInfo != null) {
            // A balancer result is passed to setServerInfo with its vip address; only when the
            // balancer returns null is the registry client queried.
            setServerInfo(vipAddress,serverInfo);
        } else {
            serverInfo = DapEurekaRestClient.getVipAddress(vipAddress);
        }
        return serverInfo;
    }

	@Override
	public List<ServerInfo> getServerInfos(String vipAddress) {
		return DapEurekaRestClient.getAllVipAddress(vipAddress);
	}
    
    @Override
    public MappServiceRegisterType getType() {
        return MappServiceRegisterType.dap;
    }

	@Override
	public ServerInfo getServerInfo(String vipAddress, String grayVersion) {
		// grayVersion is ignored; the lookup is the same as for the vip address alone.
		return getServerInfo(vipAddress);
	}

	@Override
	public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion) {
		return getServerInfos(vipAddress);
	}

	@Override
	public ServerInfo getServerInfo(String vipAddress, String grayVersion, String orgCode) {
		return getServerInfo(vipAddress);
	}

	@Override
	public List<ServerInfo> getServerInfos(String vipAddress, String grayVersion, String orgCode) {
		return getServerInfos(vipAddress);
	}
}

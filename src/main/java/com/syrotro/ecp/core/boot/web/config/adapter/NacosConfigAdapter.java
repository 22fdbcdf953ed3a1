/*
 * Connects to a Nacos server using the address, namespace and credentials given to the
 * constructor, loads one configuration item, and keeps feeding its updates to
 * ConfigUtil.processMessage. After the main item it resolves a tenant code. orgCodeConfig then
 * loads a per-tenant item through the same static client and registers a shutdown hook that
 * reclaims the code. The shared started flag is set only when all of this succeeds.
 */
package com.syrotro.ecp.core.boot.web.config.adapter;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.listener.Listener;
import com.alibaba.nacos.api.exception.NacosException;
import com.syrotro.ecp.core.boot.web.config.ConfigUtil;
import com.syrotro.ecp.core.boot.web.config.OrgCodeUtil;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.util.IPUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;

public class NacosConfigAdapter extends AbastractConfigAdapter {
    
    private static ConfigService configService = null;
    
    private final static String SHUTDOWN_HOOK = "Manual-ShutdownHook-@@@";

    public NacosConfigAdapter(String newServerAddr, String newDataId, String newGroupId, String newNamespace,
            String newUsername, String newPassword) {
        super(newServerAddr, newDataId, newGroupId, newNamespace, newUsername, newPassword);
    }

    @Override
    public void configStart() {
        
        // Returns early once any adapter has completed, since the flag is static and shared.
        if(isStarter){
            logger.info("配置中心已经启动，无需再次启动.");
            return;
        }
        
        try {
            Properties properties = new Properties();
            // serverAddr is always set; namespace, username and password are added only when
            // non-blank, so the client falls back to its defaults for those.
            properties.put("serverAddr", serverAddr);
            if (StringUtils.isNotBlank(namespace)) {
                properties.put("namespace", namespace);
            }
            if (StringUtils.isNotBlank(username)) {
                properties.put("username", username);
            }
            if (StringUtils.isNotBlank(password)) {
                properties.put("password", password);
            }
            // A NacosException from here onward skips complete, leaving the flag false so a later
            // configStart call can try again.
            configService = NacosFactory.createConfigService(properties);
            // Waits up to 5000 ms; the result, possibly null, goes unchanged to ConfigUtil.
            String configInfo = configService.getConfig(dataId, groupId, 5000);
            if (logger.isInfoEnabled()) {
                logger.info("初始化nacos config[serverAddr:" + serverAddr + ",dataId:" + dataId + ",groupId:" + groupId + ",返回值:" + configInfo + "]");
            }
            ConfigUtil.processMessage(configInfo);
            configService.addListener(dataId, groupId, new Listener() {
                @Override
                public void receiveConfigInfo(String configInfo) {
                    if (logger.isInfoEnabled()) {
                        logger.info("收到配置更新:" + configInfo);
                    }
                    ConfigUtil.processMessage(configInfo);
                }
                
                @Override
                public Executor getExecutor() {
                    // With no executor, the client runs the callback on its own notification
                    // thread.
                    return null;
                }
            });
            
            //获取租户编码
            String serverName = System.getProperty("server.name");
            // Publishes a non-empty code as tenant.orgcode before orgCodeConfig reads it; if the
            // code is empty, a tenant.orgcode already given on the command line is used.
            if(MappConst.orgCodeEnabled() && StringUtil.isNotEmpty(serverName)){
                String host = IPUtil.getHostIP() + ":" + MappConst.getServerPort();
                String orgCode = OrgCodeUtil.getOrgCode(serverName, host);
                if(StringUtil.isNotEmpty(orgCode)){
                    System.setProperty("tenant.orgcode", orgCode);
                }
            }
            orgCodeConfig();//初始化租户编码配置
            
            super.complete();
        } catch (NacosException e) {
            if (logger.isErrorEnabled()) {
                logger.error("初始化nacosconfig异常", e);
            }
        }
    }
    

    /**
    * 加载租户信息配置
     * @throws NacosException 
     */
     private void orgCodeConfig() throws NacosException{
         //获取租户编码
         String serverName = System.getProperty("server.name");
         // Returns without loading or registering anything unless tenant codes are enabled,
         // server.name is set and tenant.orgcode is non-empty.
         if(MappConst.orgCodeEnabled() && StringUtil.isNotEmpty(serverName)){
             
             String orgCode = System.getProperty("tenant.orgcode");//从 jvm 参数中获取 orgCode
             if(StringUtil.isEmpty(orgCode)){
                 return;
             }
             
            //先读取不带后缀的配置
             String extConfigInfo = "syrotro-" + serverName + "-" + orgCode;
             String orgcodeConfig = "";
             // Falls back from the bare id to .yml and then .yaml: server order and code A01 try
             // syrotro-order-A01, syrotro-order-A01.yml and syrotro-order-A01.yaml, keeping the
             // first non-empty result.
             orgcodeConfig = configService.getConfig(extConfigInfo, groupId, 5000);
             if(StringUtil.isEmpty(orgcodeConfig)){
                 //不是以.properties为后缀，以.yml为后缀
                 extConfigInfo +=".yml";
                 orgcodeConfig = configService.getConfig(extConfigInfo, groupId, 5000);
                 if(StringUtil.isEmpty(orgcodeConfig)){
                     //以.yaml为后缀
                     extConfigInfo = "syrotro-" + serverName + "-" + orgCode +".yaml";
                     orgcodeConfig = configService.getConfig(extConfigInfo, groupId, 5000);
                 }
             }
             if (logger.isInfoEnabled()) {
                 logger.info("读取orgcode配置 [dataId:" + extConfigInfo + ",groupId:" + groupId + ",返回值:" + orgcodeConfig + "]");
             }
             
             ConfigUtil.processMessage(orgcodeConfig);
             
             // The listener watches the last id tried, which is the .yaml id when all three
             // lookups were empty.
             configService.addListener(extConfigInfo, groupId, new Listener() {
                 @Override
                 public void receiveConfigInfo(String configInfo) {
                     if (logger.isInfoEnabled()) {
                         logger.info("orgcode config 收到配置更新:" + configInfo);
                     }
                     ConfigUtil.processMessage(configInfo);
                 }
                 
                 @Override
                 public Executor getExecutor() {
                     return null;
                 }
             });
             
             /**
             * 整合关闭方法
             */
             Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    logger.info("========收到关闭指令========");
                    logger.info("========orgcode回收========");
                    // At JVM shutdown, releases the tenant code for this host.
                    orgCodeshutdown();
                }
            }, SHUTDOWN_HOOK));
         }
     }
    
    /**
    * 租户回收接口, 其他综合场景如要需要, 自行实现相关业务代码
    */
    protected void orgCodeshutdown() {
        // 租户编码回收
        String host = IPUtil.getHostIP() + ":" + MappConst.getServerPort();
        // Passes reclaimer the same server name and IP:port pair that getOrgCode received at
        // startup.
        String serverName = System.getProperty("server.name");
        logger.info("========orgcode回收，serverName:{},host:{}========",serverName, host);
        OrgCodeUtil.reclaimer(serverName, host);
    }
}

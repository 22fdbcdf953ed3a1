/*
 * Builds a Nacos config client for an EDAS deployment, loads one configuration item, and keeps
 * applying its updates through ConfigUtil.processMessage. configStart assembles the client
 * properties from the Linux key file and from JVM system properties, creates the shared static
 * client, then resolves a tenant code. It then calls orgCodeConfig, which reuses that client to
 * load a per-tenant item and registers a shutdown hook that reclaims the code through
 * orgCodeshutdown. The class-wide started flag is set only after all of these steps succeed.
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

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;

public class EdasConfigAdapter extends AbastractConfigAdapter  {

    /**
     * Static, so every instance shares one client; orgCodeConfig relies on configStart having
     * assigned it first.
     */
    private static ConfigService configService;
    
    private static final String DEFAULTPATH = "/home/admin/.spas_key/default";
    
    private final static String TENANTID = "tenantId";
    
    private final static String SHUTDOWN_HOOK = "Manual-ShutdownHook-@@@";
    
    public EdasConfigAdapter(String newServerAddr, String newDataId, String newGroupId, String newNamespace,
            String newUsername, String newPassword) {
        super(newServerAddr, newDataId, newGroupId, newNamespace, newUsername, newPassword);
    }

    @Override
    public void configStart() {
        
        // Returns early once any adapter has completed, because the flag lives as a static in the
        // base class.
        if(isStarter){
            logger.info("配置中心已经启动，无需再次启动.");
            return;
        }
        
        try {
            // 如果是linux环境, 读取其中的DEFAULTPATH文件
            String osname = System.getProperty("os.name").toLowerCase();
            
            Properties properties = new Properties();
            
            // The key file is read only on Linux; on other systems the properties start empty.
            if (osname.indexOf("linux") >= 0) {
                FileInputStream in = null;
                // Any failure to open or parse the file is swallowed, so startup continues with
                // whatever was loaded or is added below.
                try {
                    if (logger.isInfoEnabled()) {
                        logger.info("EDAS DEFAULTPATH:{}", DEFAULTPATH);
                    }
                    in = new FileInputStream(DEFAULTPATH);
                    properties.load(in);
                    // Renames the file's tenantId key to namespace, the key the Nacos client
                    // reads, so tenantId=abc becomes namespace=abc.
                    if (properties.containsKey(TENANTID)) {
                        properties.put("namespace", properties.getProperty(TENANTID));
                        properties.remove(TENANTID);
                    }
                    if (logger.isInfoEnabled()) {
                        logger.info("从环境上获取properties:{}", maskSecret(properties));
                    }
                } catch (Exception e) {
                    // 读取失败时忽略, 继续使用其他配置
                } finally {
                   // Closes the stream on every path; a failure to close is only printed.
                   if (in != null) {
                       try {
                           in.close();
                       } catch (IOException e1) {
                           e1.printStackTrace();
                       }
                   }
                }
            }
            
            String serviceRegisterType = System.getProperty("mapp.serviceRegisterType");
            // The EDAS system properties are merged in only when the register type is edas,
            // compared without regard to case.
            if("edas".equalsIgnoreCase(serviceRegisterType)){
                String namespace = properties.getProperty("namespace");
                // Keys from system properties are added only when the key file gave no namespace,
                // so the file's values take precedence.
                if(StringUtils.isBlank(namespace)){
                    //填充edas配置
                    putIfPresent(properties, "accessKey",  System.getProperty("aliyun.edas.accessKey"));
                    putIfPresent(properties, "secretKey",  System.getProperty("aliyun.edas.secretKey"));
                    putIfPresent(properties, "namespace",  System.getProperty("aliyun.edas.namespaceId"));
                }
                
                //填充服务端地址
                String edasDomain = System.getProperty("address.server.domain");
                // A blank domain or port is only logged. The address is built only when both are
                // set.
                if(StringUtils.isBlank(edasDomain) && logger.isErrorEnabled()){
                    logger.error("获取edas服务失败,请检查 $CATALINA_OPTS 参数");
                }
                
                String edasPort = System.getProperty("address.server.port");
                if(StringUtils.isBlank(edasPort) && logger.isErrorEnabled()){
                    logger.error("获取edas服务失败,请检查 $CATALINA_OPTS 参数");
                }
                // For example, domain cfg and port 8080 give serverAddr cfg:8080.
                if (edasDomain != null && edasPort != null) {
                    properties.put("serverAddr", edasDomain.concat(":").concat(edasPort));
                }
                if (logger.isInfoEnabled()) {
                    logger.info("从配置上获取properties:{}", maskSecret(properties));
                }
            }
            
            // A NacosException from here onward jumps to the catch and skips complete, so the flag
            // stays false and a later configStart call can retry.
            configService = NacosFactory.createConfigService(properties);
            // Waits up to 5000 ms for the item; the text it returns, possibly null, goes unchanged
            // to ConfigUtil.
            String configInfo = configService.getConfig(dataId, groupId, 5000);
            logger.info("初始化edas [dataId:" + dataId + ",groupId:" + groupId + ",返回值:" + configInfo + "]");
            ConfigUtil.processMessage(configInfo);
            configService.addListener(dataId, groupId, new Listener() {
                @Override
                public void receiveConfigInfo(String configInfo) {
                    if (logger.isInfoEnabled()) {
                        logger.info("edas 收到配置更新:" + configInfo);
                    }
                    ConfigUtil.processMessage(configInfo);
                }
                
                @Override
                public Executor getExecutor() {
                    // Returning null leaves the callback to run on the client's own notification
                    // thread.
                    return null;
                }
            });
            
            //获取租户编码
            String serverName = System.getProperty("server.name");
            // Asks OrgCodeUtil for a tenant code keyed by server name and host IP:port, and
            // publishes a non-empty result as tenant.orgcode; orgCodeConfig reads that property,
            // so this must run first, and if the result is empty a tenant.orgcode given on the
            // command line still applies.
            if(MappConst.orgCodeEnabled() && StringUtil.isNotEmpty(serverName)){
                String host = IPUtil.getHostIP() + ":" + MappConst.getServerPort();
                String orgCode = OrgCodeUtil.getOrgCode(serverName, host);
                if(StringUtil.isNotEmpty(orgCode)){
                    System.setProperty("tenant.orgcode", orgCode);
                }
            }
            
            // Runs before complete, so a failure while loading the tenant item also leaves the
            // flag unset.
            orgCodeConfig();//初始化租户编码配置
            super.complete();
        } catch (NacosException e) {
            if (logger.isErrorEnabled()) {
                logger.error("获取edasServer失败:{}", e.getMessage());
            }
        }
    }
    
    /**
     * Properties, being a Hashtable, throws on a null value, so absent system properties are
     * skipped instead of stored.
     */
    private static void putIfPresent(Properties properties, String key, String value) {
        if (value != null) {
            properties.put(key, value);
        }
    }
    
    /**
     * 返回用于日志输出的副本, 隐藏secretKey
     */
    private static Properties maskSecret(Properties properties) {
        // Copies first so the properties handed to the client keep the real secretKey; only the
        // logged copy shows asterisks.
        Properties copy = new Properties();
        copy.putAll(properties);
        if (copy.containsKey("secretKey")) {
            copy.put("secretKey", "******");
        }
        return copy;
    }
    
    /**
    * 加载租户信息配置
     * @throws NacosException 
     */
     private void orgCodeConfig() throws NacosException{
         //获取租户编码
         String serverName = System.getProperty("server.name");
         // Does nothing unless tenant codes are enabled, server.name is set and tenant.orgcode is
         // non-empty; otherwise no tenant listener or shutdown hook is registered.
         if(MappConst.orgCodeEnabled() && StringUtil.isNotEmpty(serverName)){
             
             String orgCode = System.getProperty("tenant.orgcode");//从 jvm 参数中获取 orgCode
             if(StringUtil.isEmpty(orgCode)){
                 return;
             }
             
            //先读取不带后缀的配置
             String extConfigInfo = "syrotro-" + serverName + "-" + orgCode;
             String orgcodeConfig = "";
             // Tries three data ids in turn and keeps the first non-empty result: for server order
             // and code A01 these are syrotro-order-A01, then syrotro-order-A01.yml, then
             // syrotro-order-A01.yaml.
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
             
             // If all three lookups were empty, the last result is still passed on.
             ConfigUtil.processMessage(orgcodeConfig);
             
             // Watches whichever data id was tried last, which is the .yaml id when all three were
             // empty.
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
                    // Runs at JVM shutdown and releases the tenant code obtained for this host.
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
        // Rebuilds the server name and IP:port pair that getOrgCode received in configStart, so
        // reclaimer gets the same pair.
        String serverName = System.getProperty("server.name");
        logger.info("========orgcode回收，serverName:{},host:{}========",serverName, host);
        OrgCodeUtil.reclaimer(serverName, host);
    }
}

/*
 * Holds the connection settings shared by the configuration-center adapters, plus one started flag
 * for the whole process. Subclasses get the server address, data id, group, namespace and
 * credentials through the constructor. They load configuration in configStart and call complete
 * once loading succeeds.
 */
package com.syrotro.ecp.core.boot.web.config.adapter;

import com.syrotro.ecp.core.boot.web.config.IConfigAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbastractConfigAdapter implements IConfigAdapter {
    
    protected static final Logger logger = LoggerFactory.getLogger(AbastractConfigAdapter.class);
    protected static final String DEFAULT_NAMESPACE = "public";
    protected String serverAddr = null;
    protected String dataId = null;
    protected String groupId = null;
    /**
     * 使用namespace来作为租户标签相关功能
     */
    protected String namespace = null;
    
    /**
     * nacos服务端用户名
     */
    protected String username = null;
    
    /**
     * nacos服务端用户密码
     */
    protected String password = null;
    
    /**
     * 服务启动完成标志
     */
    protected volatile static boolean isStarter = false;

    public AbastractConfigAdapter(String newServerAddr, String newDataId, String newGroupId, String newNamespace,
            String newUsername, String newPassword) {
        this.serverAddr = newServerAddr;
        this.dataId = newDataId;
        this.groupId = newGroupId;
        this.namespace = newNamespace;
        this.username = newUsername;
        this.password = newPassword;
    }

    /**
     * Sets the static flag, which every adapter class in the JVM shares, so once any adapter
     * completes, adapters that check it return early from configStart.
     */
    @Override
    public void complete() {
        isStarter = true;
        logger.info("启动配置中心成功");

    }
    
    


}

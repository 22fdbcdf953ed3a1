package com.syrotro.ecp.core.mapp.server;

import com.syrotro.ecp.core.mapp.model.Server;

import java.util.EventListener;

/**
 * 描述 服务的上下线监听器
 * <p>
 */
public interface ServerStatusListener extends EventListener {

    /**
     * 服务上线监听
     */
    public void serverOnline(Server server);

    /**
     * 服务下线监听
     */
    public void serverOffline(Server server);
}

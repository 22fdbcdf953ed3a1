/*
 * Holds one service instance's ip and port, plus a string metadata map that starts empty, so
 * getMetadata is non-null unless setMetadata was given null.
 */
package com.syrotro.ecp.core.mapp.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 服务实例
 */
public class CommonServerInstance {
 // ip
private String ip;

// 端口
private int port;

// 实例元数据
private Map<String,String> metadata = new HashMap<>();

public String getIp() {
    return ip;
}

public void setIp(String ip) {
    this.ip = ip;
}

public int getPort() {
    return port;
}

public void setPort(int port) {
    this.port = port;
}

public Map<String, String> getMetadata() {
    return metadata;
}

public void setMetadata(Map<String, String> metadata) {
    this.metadata = metadata;
}
}

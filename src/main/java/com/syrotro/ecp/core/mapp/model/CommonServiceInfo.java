/*
 * Pairs a service name with its instance list; getAllInstance fills one per service by parsing the
 * instance-list JSON, whose name and hosts fields map here.
 */
package com.syrotro.ecp.core.mapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 服务信息
 */
public class CommonServiceInfo {
    private String name;

    private List<CommonServerInstance> hosts = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CommonServerInstance> getHosts() {
        return hosts;
    }

    public void setHosts(List<CommonServerInstance> hosts) {
        this.hosts = hosts;
    }
}

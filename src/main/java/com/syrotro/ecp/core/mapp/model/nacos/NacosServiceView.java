/*
 * Target of the service-list JSON parse: doms carries the service names that getAllInstance
 * iterates, and count carries the reported total.
 */
package com.syrotro.ecp.core.mapp.model.nacos;

import java.util.List;

public class NacosServiceView {

    private List<String> doms;
    private int count;
    public List<String> getDoms() {
        return doms;
    }
    public void setDoms(List<String> doms) {
        this.doms = doms;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
}

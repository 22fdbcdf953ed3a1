/*
 * Carries one measured result (property value, address, elapsed time, size and error text) and
 * orders results by the sort mode stored in its own order field.
 */
package com.syrotro.ecp.actuator.model;

import org.springframework.util.StringUtils;

public class ActuatorMetricsVO extends ActuatorBase implements Comparable<ActuatorMetricsVO> {

    /**
     * Instances must be created with an order, because compareTo reads it.
     */
    private ActuatorMetricsVO() {
    }

    public ActuatorMetricsVO(String order) {
        super.setOrder(order);
    }

    /**
     * Only this object's order is consulted, so a list sorts consistently only if all its elements
     * share one order.
     */
    @Override
    public int compareTo(ActuatorMetricsVO o) {
        int num = this.getName().compareTo(o.getName());
        if (StringUtils.isEmpty(super.getOrder())) {
            return num;
        }

        //按访问时长排序
        if ("time".equals(super.getOrder())) {
            // Sorts descending by time. With this.time 50 and o.time 120 the result is 70, which
            // places this after o, so slower entries come first.
            return Integer.valueOf(String.valueOf(o.getTime() - this.getTime()));
        }
        if ("value".equals(super.getOrder())) {
            // Sorts in ascending lexicographic order of propertyValue.
            return this.getPropertyValue().compareTo(o.getPropertyValue());
        }

        // An empty or unrecognized order falls back to ascending name order.
        return num;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public String getVipAddress() {
        return vipAddress;
    }

    public void setVipAddress(String vipAddress) {
        this.vipAddress = vipAddress;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        // Omits the inherited order, url and name.
        return "ActuatorMetricsVO{" +
                "propertyValue='" + propertyValue + '\'' +
                ", vipAddress='" + vipAddress + '\'' +
                ", time=" + time +
                ", size='" + size + '\'' +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }

    private String propertyValue;
    private String vipAddress;
    private Long time;
    private String size;
    private String errMsg;
}

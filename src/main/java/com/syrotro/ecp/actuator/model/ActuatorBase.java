/*
 * Holds the order, url and name fields shared by the request object ActuatorServiceTO and the
 * result object ActuatorMetricsVO. In ActuatorMetricsVO, order selects the sort mode used by
 * compareTo.
 */
package com.syrotro.ecp.actuator.model;

public class ActuatorBase {

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String order;
    private String url;
    private String name;

}

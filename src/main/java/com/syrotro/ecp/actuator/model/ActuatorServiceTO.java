/*
 * Collects the parameters of one actuator test request, and Spring binds it from path variables
 * and query parameters in ActuatorMetricsController. Each ActuatorReqTask passes one instance to
 * preReq. ActuatorBase is not Serializable, so Java serialization keeps only the fields declared
 * here, and order, url and name come back null after deserialization.
 */
package com.syrotro.ecp.actuator.model;

import java.io.Serializable;

public class ActuatorServiceTO extends ActuatorBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The public no-argument constructor lets Spring instantiate the object before it binds
     * request values.
     */
    public ActuatorServiceTO() {
    }

    /**
     * Sets url and order through the base setters. Property, cacheName, type and the other
     * remaining fields stay null, and speedup stays true.
     */
    public ActuatorServiceTO(String url, String path, String cPath, String order, Integer timeout) {
        super.setUrl(url);
        this.path = path;
        this.cPath = cPath;
        super.setOrder(order);
        this.timeout = timeout;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCPath() {
        return cPath;
    }

    public void setCPath(String cPath) {
        this.cPath = cPath;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public String getApiUri() {
        return apiUri;
    }

    public void setApiUri(String apiUri) {
        this.apiUri = apiUri;
    }

    public String getUrlCPath() {
        return urlCPath;
    }

    public void setUrlCPath(String urlCPath) {
        this.urlCPath = urlCPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSpeedup() {
        return speedup;
    }

    public void setSpeedup(boolean speedup) {
        this.speedup = speedup;
    }

    private String property;
    private String cacheName;
    private String path; //请求路径
    private String cPath;
    private Integer timeout; //超时参数
    private String apiUri; //API请求路径
    private String urlCPath;
    private String type;//测试类型
    /**
     * Defaults to true, so it stays on unless a request sets speedup=false.
     */
    private boolean speedup = true;//是否采用异步加速方式

}

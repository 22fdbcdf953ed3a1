/*
 * Holds a log id and a server URL as a plain mutable bean, with no validation, defaults or
 * synchronization around either field.
 */
package com.syrotro.ecp.framework.log.memorychainlog.model;

public class MCLChainDataModel {
    private String logId;
    private String mclServerUrl;
    
    public String getLogId() {
        return logId;
    }
    public void setLogId(String logId) {
        this.logId = logId;
    }
    public String getMclServerUrl() {
        return mclServerUrl;
    }
    public void setMclServerUrl(String mclServerUrl) {
        this.mclServerUrl = mclServerUrl;
    }

}

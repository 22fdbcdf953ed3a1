/*
 * Plain value holder pairing a log id with the address of the log service that holds it, set and
 * read through unchecked setters and getters.
 */
package com.syrotro.ecp.framework.log.memorychainlog.vo;

/**
 * 记录日志id和日志服务地址的vo
 */
public class MCLogVO {
    //日志id
    private String logId;
    //日志服务地址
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

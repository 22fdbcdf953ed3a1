package com.syrotro.ecp.framework.log.memorychainlog.model;

import com.syrotro.ecp.framework.log.memorychainlog.util.MCLPropertyUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MCLogModel {
    /**
     * Read once when the class loads, so every instance shares the same byte limit.
     */
    private static final long MAX_LOG_SIZE = MCLPropertyUtil.getLogIdMaxSize();
    private long              totalSize    = 0;
    private String            userId;
    private String            token;
    private String            username;

    private String            logId;
    private String            traceStr;
    private String            requestUrl;
    /**
     * The copy-on-write list lets getLogStr iterate while addContent appends from another thread
     * without a ConcurrentModificationException.
     */
    private List<String>      contentList  = new CopyOnWriteArrayList<String>();

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token the token to set
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the contentList
     */
    public List<String> getContentList() {
        return contentList;
    }

    /**
     * @param contentList the contentList to set
     */
    public void setContentList(List<String> contentList) {
        // totalSize is not recomputed here, so it keeps the byte count from earlier addContent
        // calls.
        this.contentList = contentList;
    }

    /**
     * @return the logId
     */
    public String getLogId() {
        return logId;
    }

    /**
     * @param logId the logId to set
     */
    public void setLogId(String logId) {
        this.logId = logId;
    }

    /**
     * @return the traceStr
     */
    public String getTraceStr() {
        return traceStr;
    }

    /**
     * @param traceStr the traceStr to set
     */
    public void setTraceStr(String traceStr) {
        this.traceStr = traceStr;
    }

    /**
     * @return the requestUrl
     */
    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * @param requestUrl the requestUrl to set
     */
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public long getTotalSize() {
        return totalSize;
    }
    
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    
    /**
     * Joins the pieces in insertion order with no separator. An empty list gives an empty string.
     */
    public String getLogStr() {
        StringBuilder sb = new StringBuilder();
        for (String str : contentList) {
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Size is counted in bytes of the platform default charset, and it is counted even for content
     * that gets rejected. With a limit of 100 and 90 bytes stored, adding 20 bytes makes totalSize
     * 110. A warning line is stored instead of the content, and later calls store nothing.
     * Null content throws NullPointerException.
     */
    public void addContent(String content) {
        boolean wasOver = totalSize > MAX_LOG_SIZE;
        this.totalSize += content.getBytes().length;
        if (totalSize > MAX_LOG_SIZE) {
            String warnStr = "[memorychainlog] " + getString() + " size: " + totalSize + " > " + MAX_LOG_SIZE;
            if (!wasOver) {
                this.contentList.add(warnStr);
            }
            return;
        }
        this.contentList.add(content);
    }

    /**
     * Used as the record description inside the oversize warning line.
     */
    public String getString() {
        return "MCLogModel [userId=" + userId + ", token=" + token + ", username=" + username + ", logId=" + logId
                + ", traceStr=" + traceStr + ", requestUrl=" + requestUrl + "]";
    }

}

/*
 * Static entry point for chain data: HTTP client code calls addHeader before sending, to mark the
 * request as collecting, and processMCLResponse after receiving, to pull the downstream log id and
 * server url from response headers. Both paths, and the plain delegating methods, reach one
 * storage object chosen lazily from configuration, so callers need not pick a storage themselves.
 */
package com.syrotro.ecp.framework.log.memorychainlog.chain;

import com.syrotro.ecp.framework.log.memorychainlog.cons.MCLConst;
import com.syrotro.ecp.framework.log.memorychainlog.model.MCLChainDataModel;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLPropertyUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogHolder;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpResponse;

public class MCLChainDataFactory {
    /**
     * Volatile so a storage created by one thread is seen by others; null until the first call to
     * getChainDataStorate.
     */
    private static volatile IChainDataStorage chainDataStorage = null;

    public static void addChainData(String reponseLogId, String reponseUrl) {
        getChainDataStorate().addChainData(reponseLogId, reponseUrl);
    }

    public static void clearChainData(String logId) {
        getChainDataStorate().clearChainData(logId);
    }

    public static List<MCLChainDataModel> getChainData(String logId) {
        return getChainDataStorate().getChainData(logId);
    }

    public static Map<String, List<MCLChainDataModel>> getAllChainData() {
        return getChainDataStorate().getAllChainData();
    }

    public static boolean containLogId(String logId) {
        return getChainDataStorate().containLogId(logId);
    }

    /**
     * 为http请求添加mclog的请求标识：mclogflag:true
     * 只有当前请求在采集链路数据的情况下该头部才添加
     */
    public static void addHeader(HttpRequest request) {
        // Uses the same collecting check as HashMapChainDataStorage.addChainData, so the header
        // and the stored chain data depend on the same condition.
        if(MCLogHolder.INSTANCE.isCurrentRequestOpenMCLogCollect())
            request.getHeaders().add(MCLConst.MEMORY_CHAIN_LOG_HTTP_HEADER_MCLOG_FLAG, "true");
    }

    /**
     * 为http请求添加mclog的请求标识：mclogflag:true
     * 只有当前请求在采集链路数据的情况下该头部才添加
     */
    public static void addHeader(org.apache.http.HttpRequest request) {
        if(MCLogHolder.INSTANCE.isCurrentRequestOpenMCLogCollect())
            request.addHeader(MCLConst.MEMORY_CHAIN_LOG_HTTP_HEADER_MCLOG_FLAG, "true");
    }

    /**
     * 从框架自定义头部中获取后续节点的logid，并添加到当前线程的链路数据中
     */
    public static void processMCLResponse(HttpResponse response) {
        // Both the server url and log id headers must be present; if either is missing nothing is
        // recorded, so the getFirstHeader calls below cannot return null.
        if(response == null
                || !response.containsHeader(MCLConst.MEMORY_CHAIN_LOG_HTTP_HEADER_MCL_SERVER_URL)
                || !response.containsHeader(MCLConst.MEMORY_CHAIN_LOG_HTTP_HEADER_MCLOG_ID))
            return ;
        String responseLogId = response.getFirstHeader(MCLConst.MEMORY_CHAIN_LOG_HTTP_HEADER_MCLOG_ID).getValue();
        String reponseUrl = response.getFirstHeader(MCLConst.MEMORY_CHAIN_LOG_HTTP_HEADER_MCL_SERVER_URL).getValue();
        addChainData(responseLogId, reponseUrl);
    }

    /**
     * 从框架自定义头部中获取后续节点的logid，并添加到当前线程的链路数据中
     */
    public static void processMCLResponse(ClientHttpResponse response) {
        if(response == null)
            return ;
        HttpHeaders headers = response.getHeaders();

        // Spring responses go through the same header check as the Apache variant, via the
        // HttpHeaders overload.
        processMCLResponse(headers);
    }
    private static void processMCLResponse(HttpHeaders headers){
        if(headers == null
                || !headers.containsKey(MCLConst.MEMORY_CHAIN_LOG_HTTP_HEADER_MCL_SERVER_URL)
                || !headers.containsKey(MCLConst.MEMORY_CHAIN_LOG_HTTP_HEADER_MCLOG_ID))
            return ;
        // getFirst takes the first value when a header is repeated, so two mclogid values yield
        // only the first.
        String responseLogId = headers.getFirst(MCLConst.MEMORY_CHAIN_LOG_HTTP_HEADER_MCLOG_ID);
        String reponseUrl = headers.getFirst(MCLConst.MEMORY_CHAIN_LOG_HTTP_HEADER_MCL_SERVER_URL);
        addChainData(responseLogId, reponseUrl);
    }

    private static IChainDataStorage getChainDataStorate() {
        if (chainDataStorage == null) {
            // The storage type is fixed on first use: only the exact string hashmap selects the
            // in-memory map, while redis, any other value or null selects RedisChainDataStorage,
            // since equals on the constant returns false for null.
            if (MCLConst.MEMORY_CHAIN_LOG_HASHMAP .equals(MCLPropertyUtil.getMemoryChainLogChainDataSaveType())) {
                chainDataStorage = new HashMapChainDataStorage();
            } else {
                chainDataStorage = new RedisChainDataStorage();
            }
        }
        return chainDataStorage;
    }
}

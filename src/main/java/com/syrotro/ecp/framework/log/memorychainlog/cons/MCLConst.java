/*
 * Constants shared by the memory chain log code: configuration property keys, the custom HTTP
 * header names exchanged between services, fixed values those keys are compared with, and two
 * ordering numbers.
 */
package com.syrotro.ecp.framework.log.memorychainlog.cons;

public class MCLConst {

    /**
     * The listener order is one below the filter order, so where both are sorted ascending the
     * listener comes first.
     */
    public static final int MEMORY_CHAIN_LOG_LISTENER_ORDER = 1;

    public static final int MEMORY_CHAIN_LOG_FILTER_ORDER = 2;

    public static final String MEMORY_CHAIN_LOG_OPEN_FLAG = "memorychainlog.open.flag";

    public static final String MEMORY_CHAIN_LOG_APPENDER_NAME = "MCLLogbackAppend";
    public static final String MEMORY_CHAIN_LOG_PREFIX = "[memorychainlog] ";
    public static final String TRACKING_LOG_PREFIX = "[TrackingLog]";
    public static final String ROOT = "ROOT";
    public static final String HTTP_REQUEST_START_TIME = "HTTP_REQUEST_START_TIME";
    public static final String HTTP_REQUEST_UUID ="HTTP_REQUEST_UUID";
    public static final String HTTP_REQUEST_URL ="HTTP_REQUEST_URL";

    /**
     * The classpath*: prefix makes Spring resource loading search every classpath root, including
     * jars, rather than only the first match.
     */
    public static final String SERVICES_CONFIG_PATH = "classpath*:/META-INF/services/";

    public static final String TEMPLATE_PATH = "classpath*:/META-INF/template/";

    /**
     * 系统类型
     */
    public static final String MEMORY_CHAIN_LOG_SYSTEM_TYPE_NECP = "necp";

    public static final String MEMORY_CHAIN_LOG_SYSTEM_TYPE = "memorychainlog.system.type";

    public static final String MEMORY_CHAIN_LOG_MAX_LOGID = "memorychainlog.max.logid";

    public static final String MEMORY_CHAIN_LOG_MAX_LOG_ARRAY_LENGTH = "memorychainlog.max.log.array.length";

    public static final String MEMORY_CHAIN_LOG_MAX_LOG_SIZE = "memorychainlog.max.log.size";

    public static final String MEMORY_CHAIN_LOG_CHAINDATA__SAVE_TYPE = "memorychainlog.chaindata.save.type";

    public static final String MEMORY_CHAIN_LOG_REDIS = "redis";

    /**
     * MCLChainDataFactory compares the configured save type with this value case-sensitively;
     * anything else, including redis, gets RedisChainDataStorage.
     */
    public static final String MEMORY_CHAIN_LOG_HASHMAP = "hashmap";



    public static final String MEMORY_CHAIN_LOG_LOGID_TIMEOUT = "memorychainlog.logid.timeout";

    public static final String MEMORY_CHAIN_LOG_TRUE = "true";

    public static final String MEMORY_CHAIN_LOG_FALSE = "false";

    /**
     * web server的https端口
     */
    public static final String MEMORY_CHAIN_LOG_WEB_SERVER_HTTPS_PORT = "server.httpsPort";

    /**
     * web server的http端口
     */
    public static final String MEMORY_CHAIN_LOG_WEB_SERVER_PORT = "server.port";

    /**
     * Spring应用名
     */
    public static final String MEMORY_CHAIN_LOG_SPRING_APPLICATION_NAME = "spring.application.name";

    public static final String MEMORY_CHAIN_LOG_SERVER_VIPADDRESS = "server.vipaddress";

    /**
     * MCLChainDataFactory.addHeader sends this header with the value true on outgoing requests
     * while the current request is collecting.
     */
    public static final String MEMORY_CHAIN_LOG_HTTP_HEADER_MCLOG_FLAG = "mclogflag";
    /**
     * MCLChainDataFactory records a chain entry from a response only when this header and
     * mclserverurl are both present.
     */
    public static final String MEMORY_CHAIN_LOG_HTTP_HEADER_MCLOG_ID = "mclogid";
    public static final String MEMORY_CHAIN_LOG_HTTP_HEADER_MCL_SERVER_URL = "mclserverurl";

    public static final String MEMORY_CHAIN_LOG_HTTP_CONNECT_TIMEOUT = "memorychainlog.http.connect.timeout";

    public static final String MEMORY_CHAIN_LOG_HTTP_READ_TIMEOUT = "memorychainlog.http.read.timeout";

    /**
     * Keys for the trackinglog database logging switches, one each for data source, connection,
     * statement, statement detail and result set.
     */
    public static final String TRACKING_LOG_DB_DATASOURCE_LOG_ENABLE = "trackinglog.db.datasource.log.enable";
    public static final String TRACKINGLOG_DB_CONNECTION_LOG_ENABLE = "trackinglog.db.connection.log.enable";
    public static final String TRACKINGLOG_DB_STATEMENT_LOG_ENABLE = "trackinglog.db.statement.log.enable";
    public static final String TRACKINGLOG_DB_STATEMENT_LOG_DETAIL_ENABLE = "trackinglog.db.statement.log.detail.enable";
    public static final String TRACKINGLOG_DB_RESULTSET_LOG_ENABLE = "trackinglog.db.resultset.log.enable";

}

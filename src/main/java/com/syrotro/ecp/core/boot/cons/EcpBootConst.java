package com.syrotro.ecp.core.boot.cons;

/**
 * 项目启动常量类
 */
public final class EcpBootConst {
    /**
     * Spring Boot扫包路径
     */
    public static final String WEB_COMPONENTS_SCAN_PACKAGE = "com.syrotro";
    /**
     * Servlet的web.xml替换文件路径参数
     */
    public static final String SERVLET_CONTEXT_CONFIG_LOCATION = "classpath*:/META-INF/ecp-spring/ecp-web.xml,classpath*:/META-INF/ecp-spring/ecp-core.xml,classpath*:/META-INF/ecp-spring/ecp-session.xml,classpath*:/META-INF/ecp-spring/ecp.orm.xml,classpath*:/META-INF/ecp-spring/ecp.mapp.xml,classpath*:/META-INF/ecp-spring/ecp.rest.xml,classpath*:/META-INF/ecp-spring/ecp.*.xml,classpath*:/META-INF/ecp-spring/ecp.*.*.xml,classpath*:/META-INF/ecp-spring/web*.xml,classpath*:/META-INF/sgcc-spring/*.xml";
    /**
     * Servlet配置属性
     */
    public static final String CONTEXT_CONFIG_LOCATION = "contextConfigLocation";
    /**
     * Servlet配置属性
     */
    public static final String CONTEXT_INITIALLIZER_CLASSER = "contextInitializerClasses";
    /**
     * Servlet配置属性
     */
    public static final String CONTEXT_CLASS = "contextClass";
    /**
     * Web容器 jndi配置
     */
    public static final String INITIAL_CONTEXT_FACTORY = "org.apache.naming.java.javaURLContextFactory";
    /**
     * Web容器 日志配置
     */
    public static final String LOGGING_CONFIG_KEY = "java.util.logging.config.file";
    /**
     * Web容器 日志配置文件路径
     */
    public static final String LOGGING_CONFIG_VALUE = "logging.properties";
    /**
     * JDBC数据源连接属性-驱动类配置
     */
    public static final String JDBC_DRIVER_NAME = "driver-class-name";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_DRIVER = "driver";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_URL = "url";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_USERNAME = "username";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_PASSWORD = "password";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_INITALSIZE = "initialSize";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_MAXACTIVE = "maxActive";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_TESTONBORROW = "testOnBorrow";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_TESTWHILEIDLE = "testWhileIdle";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_NUMTESTSPEREVICTIONRUN = "numTestsPerEvictionRun";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_TIMEBETWEENEVICTIONRUNSMILLIS = "timeBetweenEvictionRunsMillis";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_MINEVICTABLEIDLETIMEMILLIS = "minEvictableIdleTimeMillis";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_REMOVEABANDONEDONBORROW = "removeAbandonedOnBorrow";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_REMOVEABANDONEDONMAINTENANCE = "removeAbandonedOnMaintenance";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_REMOVEABANDONEDTIMEOUT = "removeAbandonedTimeout";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_LOGABANDONED = "logAbandoned";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_MAXIDLE = "maxIdle";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_MINIDLE = "minIdle";
    /**
     * ecpDataContext.jdbc数据源配置
     */
    public static final String JDBC_MAXWAIT = "maxWait";
    /**
     * ecpDataContext.jdbc数据源连接属性其他配置
     */
    public static final String PROPERTY_JDBC_PREFIX = "jdbc.";
    /**
     * ecpDataContext默认数据源类
     */
    public static final String JDBC_DRIVER_DEFAULT = "org.h2.Driver";
    /**
     * ecpDataContext默认连接URL
     */
    public static final String JDBC_URL_DEFUALT = "jdbc:h2:mem:ECP_TEST";
    /**
     * Cookie中的令牌名称
     */
    public static final String COOKIE_TID = "ecp_token";
    /**
     * Cookie中的旧令牌名称
     */
    public static final String COOKIE_OLD_TID = "ecpDataContext.tokenId";
    /**
     * ecpDataContext默认连接数据库账号
     */
    public static final String JDBC_USERNAME_DEFAULT = "sa";
    /**
     * ecpDataContext默认连接数据库密码
     */
    public static final String JDBC_PASSWORD_DEFUALT = "";
    /**
     * Web容器是否启用HTTP2协议
     */
    public static final String SERVER_HTTP2 = "server.http2";
    /**
     * Web容器是否启用 WebSocket 通信
     */
    public static final String SERVER_WEBSOCKET = "server.websocket";
    /**
     * Web容器启用 WebSocket 对应类
     */
    public static final String SERVER_WEBSOCKET_CLASS = "com.syrotro.ecp.component.websocket.service.WebSocketConfig";
    /**
     * Spring允许Bean覆盖
     */
    public static final String SPRING_MAIN_ALLOW_OVERRIDING = "spring.main.allow-bean-definition-overriding";
    /**
     * 客户端SSL信任证书
     */
    public static final String CLIENT_SSL_KEY_TRUSTSTORE = "javax.net.ssl.trustStore";
    /**
     * Web服务HTTPS过程中密钥库路径
     */
    public static final String SERVER_SSL_KEY_STORE = "server.sslkeyStore";
    /**
     * Web服务HTTPS过程中密钥库秘钥
     */
    public static final String SERVER_SSL_KEY_PASSWORD = "server.sslkeyPassword";
    /**
     * Web服务HTTPS过程中密钥库密码
     */
    public static final String SERVER_SSL_KEY_STORE_PASSWORD = "server.sslkeyStorePassword";

    /**
     * The number of threads to be used to accept connections.
     */
    public static final String SERVER_ACCEPTOR_THREAD_COUNT = "server.acceptorThreadCount";

    /**
     * MIME 映射
     */
    public static final String SERVER_MIME_MAPPINGS = "server.mimeMappings";
    /**
     * 支持的请求类型
     */
    public static final String SERVER_HTTP_METHODS = "server.httpMethods";
    /**
     * swagger所需配置
     */
    public static final String SWAGGER_SCAN_BASE_PACKAGE = "basePackage";
    /**
     * swagger所需配置
     */
    public static final String SWAGGER_SCAN_BASE_PACKAGE_DEFAULT = "com.syrotro";
    /**
     * The number of threads to be used to accept connections. Default value is 4.
     */
    public static String SERVER_ACCEPTOR_THREAD_COUNT_VALUE;
    /**
     * The minimum number of threads always kept running. This includes both active and idle threads.
     */
    public static final String SERVER_MIN_SPARE_THREADS = "server.minSpareThreads";
    /**
     * Not final: set once by the static block below, from the JVM system property of the same key
     * or from the default there (50).
     */
    public static String SERVER_MIN_SPARE_THREADS_VALUE;
    /**
     * The maximum number of threads always kept running. This includes both active and idle threads.
     */
    public static final String SERVER_MAX_SPARE_THREADS = "server.maxSpareThreads";
    /**
     * Filled by the static block; the default is 50, the same as the minimum, so min and max spare
     * threads match unless overridden.
     */
    public static String SERVER_MAX_SPARE_THREADS_VALUE;
    /**
     * The maximum number of request processing threads to be created.
     * Will determine the maximum number of simultaneous requests handled.
     */
    public static final String SERVER_MAX_THREADS = "server.maxThreads";
    /**
     * Filled by the static block; the default is 1000 request threads.
     */
    public static String SERVER_MAX_THREADS_VALUE;
    /**
     * The maximum number of connections that the server will accept and process at any given time.
     * Default value is 10000.
     */
    public static final String SERVER_MAX_CONNECTIONS = "server.maxConnections";
    /**
     * Filled by the static block; the default is "10000".
     */
    public static String SERVER_MAX_CONNECTIONS_VALUE;
    /**
     * The timeout in milliseconds for this connection. The default is 10000 i.e. 10 seconds.
     */
    public static final String SERVER_CONNECTION_TIMEOUT = "server.connectionTimeout";
    /**
     * The ttl (in seconds) for caching service metadata .
     */
    public static final String SERVER_CACHE_TTL = "server.cache.ttl";
    /**
     * Holds the value for SERVER_CONNECTION_TIMEOUT, not SERVER_CACHE_TTL above it. The static
     * block fills it, with "10000" as the default.
     */
    public static String SERVER_CONNECTION_TIMEOUT_VALUE;
    /**
     * The Server header that will be written to all responses.
     */
    public static final String SERVER_HEADER = "server.header";
    /**
     * 参见 {@link EcpBootConst#SERVER_HEADER} 的相关描述 默认：ecp
     */
    public static final String SERVER_HEADER_VALUE = "ecp";
    /**
     * 设置单个文件的大小
     */
    public static final String SERVER_MAX_FILE_SIZE = "server.maxFileSize";
    /**
     * 参见 {@link EcpBootConst#SERVER_MAX_FILE_SIZE} 的相关描述 默认：100MB
     */
    public static final String SERVER_MAX_FILE_SIZE_VALUE = "100MB";
    /**
     * 设置总上传的文件大小
     */
    public static final String SERVER_MAX_REQUEST_SIZE = "server.maxRequestSize";
    /**
     * 参见 {@link EcpBootConst#SERVER_MAX_REQUEST_SIZE} 的相关描述 默认：500MB
     */
    public static final String SERVER_MAX_REQUEST_SIZE_VALUE = "500MB";
    /**
     * Whether responses should be gzip compressed. Valid values are 'off', 'on', 'force', and an integer value
     * (which is equivalent to 'on' but specifies the minimum compression size in bytes). Default is 'off'.
     */
    public static final String SERVER_COMPRESSION = "server.compression";
    /**
     * Filled by the static block; the default is "off".
     */
    public static String SERVER_COMPRESSION_VALUE;
    /**
     * Characters that are not valid in HTTP but may be present in the request URI.
     */
    public static final String SERVER_RELAXED_QUERY_CHARS = "server.relaxedQueryChars";
    /**
     * Filled by the static block; the default is "|{}[]".
     */
    public static String SERVER_RELAXED_QUERY_CHARS_VALUE;
    /**
     * Some other Configuration of native server connector
     */
    public static final String SERVER_ATTRIBUTES = "server.connector.attrs";

    /**
     * eureka client config info
     */
    public static final String SPRING_APPLICATION_NAME = "spring.application.name";
    /**
     * Property keys only; this class supplies no default for any of them.
     */
    public static final String EUREKA_CLIENT_SERVICEURL_DEFAULTZONE = "eureka.client.serviceUrl.defaultZone";
    public static final String EUREKA_INSTANCE_APPNAME = "eureka.instance.appname";
    public static final String EUREKA_INSTANCE_METADATAMAP_INSTANCEID = "eureka.instance.metadataMap.instanceId";

    /**
     * 跨域全路径
     */
    public static final String CORS_URL_ANY = "*";
    /**
     * 跨域默认域名配置
     */
    public static final String CORS_PATH_DEFAULT = "/**";

    /**
     * Web容器临时目录
     */
    public static final String SERVER_TEMP_DIR = "server.tomcat.basedir";


    /**
     * 最大post请求数据大小
     */
    public static final String SERVER_MAX_POST_SIZE = "server.max.postsize";
    /**
     * 若果未配置默认postsize大小为100m
     */
    public static final int SERVER_MAX_POST_SIZE_DEFAULT = 1024 * 1024 * 100;
    /**
     * Byte count set by the static block. The default is 1024 * 1024 * 100 = 104857600 bytes,
     * which is 100 MB.
     */
    public static int SERVER_MAX_POST_SIZE_VALUE;
    /**
     * 最大post请求Header size
     */
    public static final String SERVER_MAX_HEADER_SIZE = "server.max.headersize";
    /**
     * 若果未配置默认headersize大小为100KB
     */
    public static final int SERVER_MAX_HEADER_SIZE_DEFAULT = 1024 * 100;
    /**
     * Byte count set by the static block. The default is 1024 * 100 = 102400 bytes, which is 100
     * KB.
     */
    public static int SERVER_MAX_HEADER_SIZE_VALUE;

    static {
        // All *_VALUE fields are resolved once, at class initialization, from JVM system
        // properties (for example -Dserver.maxThreads=500). Spring property sources are not
        // consulted. A System.setProperty call made after this class is loaded is not seen.
        if (System.getProperty(SERVER_MIN_SPARE_THREADS) == null) {
            SERVER_MIN_SPARE_THREADS_VALUE = "50";
        } else {
            SERVER_MIN_SPARE_THREADS_VALUE = System.getProperty(SERVER_MIN_SPARE_THREADS);
        }

        // String values are stored as given, with no numeric check, so a malformed number only
        // surfaces where the value is later used.
        if (System.getProperty(SERVER_ACCEPTOR_THREAD_COUNT) == null) {
            SERVER_ACCEPTOR_THREAD_COUNT_VALUE = "4";
        } else {
            SERVER_ACCEPTOR_THREAD_COUNT_VALUE = System.getProperty(SERVER_ACCEPTOR_THREAD_COUNT);
        }
        if (System.getProperty(SERVER_MAX_SPARE_THREADS) == null) {
            SERVER_MAX_SPARE_THREADS_VALUE = "50";
        } else {
            SERVER_MAX_SPARE_THREADS_VALUE = System.getProperty(SERVER_MAX_SPARE_THREADS);
        }

        if (System.getProperty(SERVER_MAX_THREADS) == null) {
            SERVER_MAX_THREADS_VALUE = "1000";
        } else {
            SERVER_MAX_THREADS_VALUE = System.getProperty(SERVER_MAX_THREADS);
        }

        if (System.getProperty(SERVER_MAX_CONNECTIONS) == null) {
            SERVER_MAX_CONNECTIONS_VALUE = "10000";
        } else {
            SERVER_MAX_CONNECTIONS_VALUE = System.getProperty(SERVER_MAX_CONNECTIONS);
        }

        if (System.getProperty(SERVER_CONNECTION_TIMEOUT) == null) {
            SERVER_CONNECTION_TIMEOUT_VALUE = "10000";
        } else {
            SERVER_CONNECTION_TIMEOUT_VALUE = System.getProperty(SERVER_CONNECTION_TIMEOUT);
        }

        if (System.getProperty(SERVER_COMPRESSION) == null) {
            SERVER_COMPRESSION_VALUE = "off";
        } else {
            SERVER_COMPRESSION_VALUE = System.getProperty(SERVER_COMPRESSION);
        }

        if (System.getProperty(SERVER_RELAXED_QUERY_CHARS) == null) {
            // The default lets these characters appear unescaped in a request query string.
            SERVER_RELAXED_QUERY_CHARS_VALUE = "|{}[]";
        } else {
            SERVER_RELAXED_QUERY_CHARS_VALUE = System.getProperty(SERVER_RELAXED_QUERY_CHARS);
        }
        if (System.getProperty(SERVER_MAX_POST_SIZE) == null) {
            SERVER_MAX_POST_SIZE_VALUE = SERVER_MAX_POST_SIZE_DEFAULT;
        } else {
            // Parsed as a plain int. A value with a unit such as "100MB", a non-numeric value, or
            // a value above Integer.MAX_VALUE throws NumberFormatException, which makes class
            // initialization fail.
            SERVER_MAX_POST_SIZE_VALUE = Integer.valueOf(System.getProperty(SERVER_MAX_POST_SIZE));
        }

        if (System.getProperty(SERVER_MAX_HEADER_SIZE) == null) {
            SERVER_MAX_HEADER_SIZE_VALUE = SERVER_MAX_HEADER_SIZE_DEFAULT;
        } else {
            // Same parsing rule as the post size: plain int bytes only, and a bad value fails
            // class initialization.
            SERVER_MAX_HEADER_SIZE_VALUE = Integer.valueOf(System.getProperty((SERVER_MAX_HEADER_SIZE)));
        }
    }

    /**
     * Holder of constants and startup values; never instantiated.
     */
    private EcpBootConst() {
    }
}

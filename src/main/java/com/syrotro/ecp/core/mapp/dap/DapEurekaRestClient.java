/*
 * Registers this application's services with a Eureka registry over its REST interface and looks
 * up the instances behind a vip address. register normalizes the vip address, posts an XML
 * instance description and keeps the entry in APPS_CACHE. heartbeatVipAddress first checks every
 * registry node and rewrites mapp.serviceRegisterUrl, then clears the lookup cache and re-posts
 * each cached entry. destory sends a DELETE for each one at shutdown. Lookups GET the vips
 * resource, cut the reply into instances by plain string search, and cache the ServerInfo lists
 * per vip address. Credentials written as user:password@ in the registry URL become a Basic
 * authorization header on each request.
 */
package com.syrotro.ecp.core.mapp.dap;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.eureka.MappInfo;
import com.syrotro.ecp.core.mapp.util.AddressUtil;
import com.syrotro.ecp.core.mapp.util.MappConfigUtil;
import com.syrotro.ecp.framework.cons.MappConst;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<pre>
 * 功能说明：用REST方式调用远程Eureka注册中心
 *</pre>
 */
public final class DapEurekaRestClient {

    private static final Logger LOG = LoggerFactory.getLogger(DapEurekaRestClient.class);

    /**
     * Success status for instance lookups and for the unregister DELETE. Registration is judged
     * against HTTP_OK_204 instead.
     */
    private static final int HTTPCLIENT_STATUSCODE_SUCCESS = 200;

    /** http客户端超时时间(单位：毫秒) */
    private static final int HTTPCLIENT_SOCKETTIMEOUT_DEFAULT = 5000;

    /**
     * Connect timeout in milliseconds. It is set, together with the socket timeout, on node
     * checks, lookups and unregister requests. Registration posts set no RequestConfig and so use
     * the client's defaults.
     */
    private static final int HTTPCLIENT_CONNECTTIMEOUT_DEFAULT = 10000;
    
    /**
     * Only exists uses this value, to decide whether a registry node answers its status page.
     */
    private static final int HTTP_OK_200 = 200;
    
    /**
     * The only status that registerVipAddress accepts as a successful registration.
     */
    private static final int HTTP_OK_204 = 204;

    /**
     * Appended to the ".../eureka/" base, giving ".../eureka/apps/<appID>" for registration and
     * ".../eureka/apps/<appID>/<instanceId>" for unregistering.
     */
    private static final String URLAPPS = "apps/";

    /**
     * Appended to the same base for lookups, giving ".../eureka/vips/<vip>" with the dotted vip
     * form.
     */
    private static final String URLVIPS = "vips/";

    
    /**
     * These tag markers are found with indexOf and substring, not with an XML parser. The ip text
     * is what lies between "<ipAddr>" and the first "</ipAddr>" in the same instance block.
     */
    private static final String XML_IP_START = "<ipAddr>";

    /**
     * The reply is split on this marker. Element 0 is the text before the first instance, and each
     * later element holds one instance.
     */
    private static final String XML_INSTANCE = "<instance>";

    private static final String XML_IP_END = "</ipAddr>";

    /**
     * No closing ">" in the marker, so a port tag that carries attributes still matches. The
     * parser then drops everything up to the first ">".
     */
    private static final String XML_PORT_START = "<port";

    private static final String XML_PORT_END = "</port";

    /**
     * Finds the first "<app" in an instance block. The text up to "</app" is handed to
     * getContextPath with the opening tag still on it.
     */
    private static final String XML_APP_START = "<app";

    private static final String XML_APP_END = "</app";

    /**
     * Brackets the context path that getXMLString writes into the metadata. getContextPath reads
     * the same element back from lookup replies.
     */
    private static final String CONTEXT_START = "<context>";

    private static final String CONTEXT_END = "</context>";
    
    /**
     * Content type of the registration body sent by registerVipAddress and repeatRegister.
     */
    private static final String contentType = "application/xml;charset=UTF-8";

    /**
     * Set as the entity's content-encoding header, and also used as the charset for encoding the
     * Basic credentials.
     */
    private static final String contentEncoding = "UTF-8";
    
    //已注册服务集合
    private static Map<String, MappInfo> APPS_CACHE = new ConcurrentHashMap<String, MappInfo>();



    private static String getXMLString(final String appID, final String vipAddress, final int port) {
        String ip = getHostIP();
        //appVipAddress：service的vip地址
        String vip = vipAddress.replaceAll("\\/", ".");
        // Only one leading dot is removed, so "/a/b" becomes "a.b".
        if (vip.startsWith(".")) {
            vip = vip.substring(1);
        }
        //从系统属性获取服务的context-path
        String contextPath = System.getProperty(vipAddress);
        // An empty property is treated the same as a missing one, so the server-wide context path
        // is written into the metadata.
        if (contextPath == null || contextPath.length() == 0) {
            contextPath = MappConst.getServerContextPath();
        }
        //根据参数生成XML字符串
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<instance>");
        // instanceId is the host IP plus the server.port system property. hostName and the three
        // page URLs also use the host IP, because getHostName returns it.
        sb.append("<instanceId>").append(getInstanceID()).append("</instanceId>");
        sb.append("<hostName>").append(getHostName()).append("</hostName>");
        //appID 服务名
        sb.append("<app>").append(appID).append("</app>");
        //ip 服务ip
        sb.append("<ipAddr>").append(ip).append("</ipAddr>");
        //vipAddress 虚拟服务名称
        sb.append("<vipAddress>").append(vipAddress).append("</vipAddress>");
        //secureVipAddress 虚拟服务名称
        sb.append("<secureVipAddress>").append(vipAddress).append("</secureVipAddress>");
        // The whole instance, status included, is sent again on every heartbeat by repeatRegister,
        // so "up" is asserted on each renewal.
        sb.append("<status>up</status>");
        //服务端口号
        sb.append("<port>").append(port).append("</port>");
        // The secure port is the configured HTTPS port, while the page URLs below always use http
        // and the plain port.
        sb.append("<securePort>").append(getServerSecurePort()).append("</securePort>");
        // The page URLs end in "/", "/Status" and "/healthcheck", all on the same host and port as
        // ipAddr.
        sb.append("<homePageUrl>http://").append(getHostName()).append(":").append(port).append("/</homePageUrl>");
        sb.append("<statusPageUrl>http://").append(getHostName()).append(":").append(port).append("/Status</statusPageUrl>");
        sb.append("<healthCheckUrl>http://").append(getHostName()).append(":").append(port).append("/healthcheck</healthCheckUrl>");
        sb.append("<dataCenterInfo>");
        sb.append("<name>MyOwn</name>");
        sb.append("</dataCenterInfo>");
        //metadata 服务端设置的meta信息,比如servlet-context
        sb.append("<metadata>")
           .append("<context>").append(contextPath).append("</context>")
           .append("</metadata>");
        sb.append("</instance>");

        return sb.toString();
    }


    /**
     * Returns the host IP and not a name, so hostName in the XML always equals ipAddr.
     */
    private static String getHostName() {
        return AddressUtil.getHostIP();
    }


    private static String getInstanceID() {
        // Must stay the same value as the instanceId in the registration XML, because
        // unRegisterVipAddress addresses the instance in its DELETE path by this value.
        return AddressUtil.getHostIP() + ":" + System.getProperty("server.port");
    }


    /**
     * 获取https的端口
     * @return
     */
    private final static String getServerSecurePort() {
        // Turns MappConst.getHttpsPort into text for the securePort element.
        return String.valueOf(MappConst.getHttpsPort());
    }


    /**
     * 注册vip地址相对应的服务
     * @param props
     */
    protected static void register(Properties props) {
        // A null props is ignored. Otherwise the vip address is normalized, checked against
        // APPS_CACHE, posted, cached and then pre-resolved. The entry is cached without looking at
        // registerVipAddress's result, so a failed first post is retried on each heartbeat by
        // repeatRegister.
        if (props != null) {
            //获取适用于eureka的vip地址
            String appVipAddress = props.getProperty("mapp.vipAddress");
            // mapp.vipAddress must be set; a null value throws here.
            appVipAddress = appVipAddress.replaceAll("\\/", ".");
            // Gives the cache key its dotted form. "/order/api" and "order.api" both become
            // "order.api".
            if (appVipAddress.startsWith(".")) {
                appVipAddress = appVipAddress.substring(1);
            }
            // The key is the normalized address, so "/a/b" and "a.b" count as the same service and
            // a second register only logs.
            if (APPS_CACHE.containsKey(appVipAddress)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(appVipAddress + " have registered to eureka server.");
                }
                // A duplicate registration sends nothing and keeps the first MappInfo with its
                // Properties.
                return;
            }
            //获取服务名
            String appName = props.getProperty("mapp.name");
            //获取服务端口
            int port = getSelfPort();
            //获取服务注册中心地址
            String serverUrl = getDefaultServerUrl();
            //获取服务所在区域
            props.getProperty("mapp.region");

            // All four must hold, or nothing is posted or cached and heartbeats never retry it.
            // getDefaultServerUrl gives null when mapp.serviceRegisterUrl is unset, and the port
            // must be positive.
            if (serverUrl != null && serverUrl.length() > 0 && port > 0
                    && appVipAddress != null && appVipAddress.length() > 0) {
                //注册当前服务
                registerVipAddress(appVipAddress, port, serverUrl);
                //当前服务加入到定时注册列表中
                MappInfo appInfo = new MappInfo();
                // mapp.name may be null. It is only logged at shutdown and passed on to
                // unRegisterVipAddress.
                appInfo.setAppName(appName);
                // The Properties are kept so heartbeats can read mapp.vipAddress again and
                // shutdown can read mapp.region and mapp.name.
                appInfo.setProps(props);
                //设置appInfo的唯一标识，取其vipaddress的值
                APPS_CACHE.put(appVipAddress, appInfo);

                // 预先获取服务列表并写入缓存
                getVipAddress(appVipAddress);
            }
        }
    }
    

    /**
     * 应用关闭时注销已注册的服务
     */
    protected static void destory() {
        // Called at shutdown; getDefaultServerUrl is asked once per entry, so entries may go to
        // different nodes.
        if (APPS_CACHE != null && !APPS_CACHE.isEmpty()) {
            // Unregistering works per entry. One failed DELETE does not stop the loop, and that
            // entry stays in APPS_CACHE.
            MappInfo appInfo;
            String appVipAddress;
            for (Map.Entry<String, MappInfo> entry : APPS_CACHE.entrySet()) {
                appVipAddress = entry.getKey();
                appInfo = entry.getValue();
                if (appInfo != null) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("microservices " + appInfo.getAppName() + " is unRegister.");
                    }
                    // The props were set by register and are assumed to be non-null.
                    Properties props = appInfo.getProps();
                    String regionName = props.getProperty("mapp.region");
                    String appName = props.getProperty("mapp.name");
                    //获取服务注册中心地址
                    String serverUrl = getDefaultServerUrl();
                    // Only entries the registry confirmed with 200 are removed. Removing while
                    // iterating is allowed on a ConcurrentHashMap, and failed entries stay in the
                    // map.
                    if (unRegisterVipAddress(appVipAddress, regionName, appName, serverUrl)) {
                        APPS_CACHE.remove(appVipAddress);
                    }
                }
            }
        }
    }

    /**
     * Fiddler抓包工具代理
     * @return
     */
    private static RequestConfig fiddlerProxyConfig() {
      //Fiddler抓包工具代理
        if (System.getProperty("eureka.fiddler").equals("true")) {
            // With the property set to "true", requests built with this config go through a local
            // proxy on port 8888. Otherwise an empty default config is returned.
            HttpHost proxy = new HttpHost("127.0.0.1", 8888);
            return RequestConfig.custom()
                    .setProxy(proxy)
                    .build();
        }
        
        return RequestConfig.custom()
                .build();
    }

    /**
     * 向Eureka服务注册
     * @param vipAddress
     * @param port
     * @param serverUrl
     * @return
     */
    private static boolean registerVipAddress(final String vipAddress, final int port, 
                                              final String serverUrl) {
        // The appID is the dotted vip address with hyphens turned into dots, and it becomes the
        // last path segment of the URL.
        String appID = genAppID(vipAddress);
        String url = serverUrl + URLAPPS + appID;
        int statusCode = -1;
        CloseableHttpResponse response = null;
        CloseableHttpClient httpclient = null;
        try {
            HttpPost post = new HttpPost(url);
            if (url.contains("@")) {
                int begin = url.indexOf("//");
                int end = url.indexOf("@");
                String credential = url.substring(begin + 2, end);
                // The split is on the first colon only, so a password may itself contain colons.
                // With no colon at all the password is empty.
                String[] array = credential.split(":", 2);
                String name = array[0];
                String password = array.length > 1 ? array[1] : "";
                CredentialsProvider provider = new BasicCredentialsProvider();
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);
                // AuthScope.ANY applies the credentials to whatever host and realm challenges the
                // client.
                provider.setCredentials(AuthScope.ANY, credentials);
                httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
                // The Basic header is set up front so the first request carries it without waiting
                // for a challenge. The DiscoveryIdentity headers are sent only when the URL
                // carries credentials.
                post.addHeader(BasicScheme.authenticate(credentials, contentEncoding, false));
                post.addHeader(BasicScheme.authenticate(credentials, contentEncoding, false));
                // The appname header carries the vip address as register passed it, which is the
                // normalized form.
                post.addHeader("DiscoveryIdentity-appname",vipAddress);
                post.addHeader("DiscoveryIdentity-name", "DefaultClient");
                // Namespace, system and auth code come from system properties, each with a fixed
                // default when unset.
                post.addHeader("DiscoveryIdentity-namespace", System.getProperty("eureka.instance.metadata-map.service-namespace", "CWGL"));
                post.addHeader("DiscoveryIdentity-system", System.getProperty("eureka.instance.metadata-map.service-sys", "EPCPLAT"));
                post.addHeader("DiscoveryIdentity-authcode", System.getProperty("eureka.instance.metadata-map.auth-code", "<DISCOVERY_AUTH_CODE>"));
            } else {
                // Without "@" in the URL a default client is used, and no authorization or
                // identity headers are sent.
                httpclient = HttpClients.createDefault();
            }
            String xml = getXMLString(appID, vipAddress, port);
            //设置post提交参数
            StringEntity entity = new StringEntity(xml);
            entity.setContentType(contentType);
            entity.setContentEncoding(contentEncoding);
            post.setEntity(entity);
            //执行post提交
            response = httpclient.execute(post);
            // The status is read before the body is consumed. The body itself is not used.
            statusCode = response.getStatusLine().getStatusCode();
            // The body is consumed so the connection is fully read before the response and client
            // are closed.
            EntityUtils.consume(response.getEntity());
        } catch (Throwable e) {
            // Errors go to stderr only. statusCode stays -1, so the method returns false.
            e.printStackTrace();
        } finally {
            // The response and the client are closed in separate try blocks, so a failure closing
            // one still closes the other.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (httpclient != null) {
                    httpclient.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Registration counts as successful only on 204. Any other status, or an exception that
        // leaves -1, returns false.
        return statusCode == HTTP_OK_204 ? true : false;
    }

    /**
     * 重复注册
     */
    protected static void repeatRegister() {
        // With nothing cached, no request is made.
        if (!APPS_CACHE.isEmpty()) {
            CloseableHttpResponse response = null;
            Iterator<MappInfo> it = APPS_CACHE.values().iterator();
            MappInfo info;
            // The port is read once for all entries. Each entry asks getDefaultServerUrl again and
            // so may reach a different node.
            final int port = getSelfPort();
            while (it.hasNext()) {
                info = it.next();
                // The raw mapp.vipAddress value is read again from the stored Properties, not the
                // normalized cache key.
                String vipAddress = info.getProps().getProperty("mapp.vipAddress");
                // genAppID normalizes the address itself, so the raw property value gives the same
                // appID as in register.
                String appID = genAppID(vipAddress);
                String url = getDefaultServerUrl() + URLAPPS + appID;
                //appVipAddress：service的vip地址
                String appVipAddress = vipAddress.replaceAll("\\/", ".");
                if (appVipAddress.startsWith(".")) {
                    appVipAddress = appVipAddress.substring(1);
                }
                CloseableHttpClient httpclient = null;
                // The request and its client are built before the try, so errors while parsing
                // credentials here are not caught by this loop's handler.
                HttpPost post = new HttpPost(url);
                if (url.contains("@")) {
                    int begin = url.indexOf("//");
                    int end = url.indexOf("@");
                    String credential = url.substring(begin + 2, end);
                    String[] array = credential.split(":", 2);
                    String name = array[0];
                    String password = array.length > 1 ? array[1] : "";
                    CredentialsProvider provider = new BasicCredentialsProvider();
                    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);
                    provider.setCredentials(AuthScope.ANY, credentials);
                    httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
                    post.addHeader(BasicScheme.authenticate(credentials, contentEncoding, false));
                    post.addHeader(BasicScheme.authenticate(credentials, contentEncoding, false));
                    // Here the appname header carries the raw property value, while
                    // registerVipAddress sends the normalized one.
                    post.addHeader("DiscoveryIdentity-appname",vipAddress);
                    post.addHeader("DiscoveryIdentity-name", "DefaultClient");
                    post.addHeader("DiscoveryIdentity-namespace", System.getProperty("eureka.instance.metadata-map.service-namespace", "CWGL"));
                    post.addHeader("DiscoveryIdentity-system", System.getProperty("eureka.instance.metadata-map.service-sys", "EPCPLAT"));
                    post.addHeader("DiscoveryIdentity-authcode", System.getProperty("eureka.instance.metadata-map.auth-code", "<DISCOVERY_AUTH_CODE>"));
                } else {
                    httpclient = HttpClients.createDefault();
                }
                try {
                	// The same XML builder as registration, with the port read once before the
                	// loop.
                	String xml = getXMLString(appID, appVipAddress, port);
                    //设置post提交参数
                    StringEntity entity = new StringEntity(xml);
                    entity.setContentType(contentType);
                    entity.setContentEncoding(contentEncoding);
                    post.setEntity(entity);
                    //执行post提交
                    response = httpclient.execute(post);
                    // The status is not checked; a failed renewal is simply posted again on the
                    // next heartbeat.
                    EntityUtils.consume(response.getEntity());
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (response != null) {
                            response.close();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    try {
                        if (httpclient != null) {
                            httpclient.close();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 检查所有服务注册中心节点的可用性
     */
    private static void checkAllNodes() {
        // The configured registry nodes, each a URL prefix that "status" is appended to.
        Set<String> initServerSet = MappConfigUtil.getEurekaServers();
        if (!initServerSet.isEmpty()) {
            String urlPath;
            Set<String> successSet = new HashSet<String>();
            // Every node is probed one after another, so with N unreachable nodes a check can take
            // up to N times the timeouts.
            for (String url : initServerSet) {
                // Each server entry is used as a prefix, so "status" is appended directly. Only a
                // 200 counts as reachable.
                urlPath = url + "status";
                // exists returns false on any error, so a failing node is just left out of
                // successSet.
                if (exists(urlPath)) {
                    successSet.add(url);
                }
            }

            if (!successSet.isEmpty()) {
                // Replaces the register URL list with the reachable nodes only. When none answer,
                // the previous value is left unchanged.
                System.setProperty("mapp.serviceRegisterUrl", SetToString(successSet));
            } else {
                if (LOG.isErrorEnabled()) {
                    LOG.error("All register service url not visit.");
                }
            }
        }
    }

    /**
     * 检测该注册地址是否存在
     * @param url eureka注册中心地址
     * @return
     */
    private static boolean exists(final String url) {
        // 日志中隐藏地址里的用户名和密码
        String logUrl = url.replaceFirst("//[^/]*@", "//***@");
        CloseableHttpResponse response = null;
        CloseableHttpClient httpclient = null;
        try {
            HttpGet httpGet = new HttpGet(url);
            // Same user:password extraction as in registerVipAddress, but only the Basic header is
            // added, with no DiscoveryIdentity headers.
            if (url.contains("@")) {
                int begin = url.indexOf("//");
                int end = url.indexOf("@");
                String credential = url.substring(begin + 2, end);
                String[] array = credential.split(":", 2);
                String name = array[0];
                String password = array.length > 1 ? array[1] : "";
                CredentialsProvider provider = new BasicCredentialsProvider();
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);
                provider.setCredentials(AuthScope.ANY, credentials);
                httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
                httpGet.addHeader(BasicScheme.authenticate(credentials, contentEncoding, false));
            } else {
                httpclient = HttpClients.createDefault();
            }
            int socketTimeout = HTTPCLIENT_SOCKETTIMEOUT_DEFAULT; // 传输超时时间
            int connectTimeout = HTTPCLIENT_CONNECTTIMEOUT_DEFAULT; // 请求超时时间
            // 10 seconds to connect and 5 seconds to read. Any exception or non-200 status counts
            // as unreachable.
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(socketTimeout)
                    .setConnectTimeout(connectTimeout).build();
            httpGet.setConfig(requestConfig);
            // http请求
            response = httpclient.execute(httpGet);
            //请求的状态
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HTTP_OK_200) {
                return true;
            }
            if (LOG.isErrorEnabled()) {
                LOG.error("The register service url [" + logUrl + "] http statusCode [" + statusCode
                        + "] judge not existed");
            }
            // Any non-200 answer, redirects included, marks the node as unreachable after logging
            // the status.
            return false;
        } catch (Throwable e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("The register service url [" + logUrl + "] judge not existed errorMessage [" + e.getMessage() + "]");
            }
            // Timeouts and refused connections end here. Only the message is logged, without the
            // stack trace.
            return false;
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (Throwable e) {
                // Close errors are only logged, so the return value from the try or catch is what
                // the caller gets.
                if (LOG.isErrorEnabled()) {
                    LOG.error(e.getMessage());
                }
            }
            try {
                if (httpclient != null) {
                    httpclient.close();
                }
            } catch (Throwable e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error(e.getMessage());
                }
            }
        }
    }

    /**
     * 检查注册中心节点后清空服务缓存并重新注册，作为心跳
     */
    protected static void heartbeatVipAddress() {
        //检查所有服务注册中心节点的可用性
        checkAllNodes();
        // Runs after the node check. The cache is dropped only when a register URL is configured,
        // so later lookups fetch current instance lists.
        String registerUrl = System.getProperty("mapp.serviceRegisterUrl");
        if (registerUrl != null && registerUrl.trim().length() != 0) {
        	vipaddress2ServersCache.clear();
        }
        // Registrations are re-posted even when checkAllNodes found no reachable node, using
        // whatever mapp.serviceRegisterUrl still holds.
        repeatRegister();

    }

    /**
     * 从Eureka服务注销
     * @param vipAddress
     * @param regionName
     * @param appName
     * @param serverUrl
     * @return
     */
    private static boolean unRegisterVipAddress(final String vipAddress, final String regionName, 
                                            final String appName, final String serverUrl) {
        // The appID is derived the same way as at registration, so the DELETE reaches the same
        // application path.
        String appID = genAppID(vipAddress);
        // The instance id comes from getInstanceID, the same value sent as instanceId at
        // registration.
        String url = serverUrl + URLAPPS + appID + "/" + getInstanceID();
        // Stays -1 when the request throws, which makes the method return false.
        int statusCode = -1;
        CloseableHttpResponse response = null;
        CloseableHttpClient httpclient = null;
        try {
            //delete
            HttpDelete httpDelete = new HttpDelete(url);
            if (url.contains("@")) {
                int begin = url.indexOf("//");
                int end = url.indexOf("@");
                String credential = url.substring(begin + 2, end);
                String[] array = credential.split(":", 2);
                String name = array[0];
                String password = array.length > 1 ? array[1] : "";
                CredentialsProvider provider = new BasicCredentialsProvider();
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);
                provider.setCredentials(AuthScope.ANY, credentials);
                httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
                // A single Basic header plus the identity headers, the same set that registration
                // sends.
                httpDelete.addHeader(BasicScheme.authenticate(credentials, contentEncoding, false));
                httpDelete.addHeader("DiscoveryIdentity-appname",vipAddress);
                httpDelete.addHeader("DiscoveryIdentity-name", "DefaultClient");
                httpDelete.addHeader("DiscoveryIdentity-namespace", System.getProperty("eureka.instance.metadata-map.service-namespace", "CWGL"));
                httpDelete.addHeader("DiscoveryIdentity-system", System.getProperty("eureka.instance.metadata-map.service-sys", "EPCPLAT"));
                httpDelete.addHeader("DiscoveryIdentity-authcode", System.getProperty("eureka.instance.metadata-map.auth-code", "<DISCOVERY_AUTH_CODE>"));
            } else {
                httpclient = HttpClients.createDefault();
            }
            
            int socketTimeout = HTTPCLIENT_SOCKETTIMEOUT_DEFAULT; // 传输超时时间
            int connectTimeout = HTTPCLIENT_CONNECTTIMEOUT_DEFAULT; // 请求超时时间
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(socketTimeout)
                   .setConnectTimeout(connectTimeout)
                   .build();
            // The 10-second connect and 5-second socket timeouts limit how long shutdown can wait
            // per entry.
            httpDelete.setConfig(requestConfig);
            //执行delete请求
            response = httpclient.execute(httpDelete);
            // The status is read before the finally block closes the response. Only 200 counts as
            // unregistered.
            statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (httpclient != null) {
                    httpclient.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return statusCode == HTTPCLIENT_STATUSCODE_SUCCESS ? true : false;
    }
    
    /**
     * The key is the vip address exactly as the caller passed it, while APPS_CACHE uses the
     * normalized form.
     */
    private static final Map<String, List<ServerInfo>> vipaddress2ServersCache = new ConcurrentHashMap<String, List<ServerInfo>>();
    
    /**
     * 随机选取其中一个服务实例
     * @param vipAddress
     * @return
     */
    protected static ServerInfo getVipAddress(final String vipAddress) {

        // A null vip returns null with no cache access or request.
        if (vipAddress == null) {
            return null;
        }

        //获取服务注册地址
        final String serverUrl = getDefaultServerUrl();
        // Without a configured registry the cache is not consulted either, so cached lists are
        // unusable until the property is set.
        if (serverUrl == null) {
            return null;
        }
        ServerInfo serverInfo = null;
        // A cached list is answered at random without contacting the registry. Lists stay until
        // heartbeatVipAddress clears the cache.
        List<ServerInfo> serverInfos = vipaddress2ServersCache.get(vipAddress);
        // A cache hit returns a random instance. With a list of 3, nextInt(3) gives index 0, 1 or
        // 2.
        if(serverInfos != null) {
        	// 缓存中找到服务地址列表
        	int serverSize = serverInfos.size();
        	if(serverSize == 1) {
        		serverInfo = serverInfos.get(0);
        	}  
        	
        	Random rand = new Random();    
            int randNumber = rand.nextInt(serverSize);
            // 从缓存中返回随机位置对应的服务地址
            serverInfo = serverInfos.get(randNumber);
            // A null element falls through to a fresh lookup from the registry.
            if (serverInfo != null) {
                return serverInfo;
            } else {
            	// Dropping the cached list makes the parse below build a fresh list instead of
            	// appending to the cached one.
            	serverInfos = null;
            }
        }
        
        // Used only to log when the local host appears among the returned instances.
        String clientUrl = getHostIP();
        //appVipAddress：service的vip地址
        String vip = vipAddress.replaceAll("\\/", ".");
        if (vip.startsWith(".")) {
            vip = vip.substring(1);
        }
        // The lookup uses the dotted vip form. For example, "/order/api" requests
        // ".../eureka/vips/order.api".
        String url = serverUrl + URLVIPS + vip;
        CloseableHttpResponse response = null;
        CloseableHttpClient httpclient = null;
        try {
            HttpGet httpGet = new HttpGet(url);
            if (url.contains("@")) {
                int begin = url.indexOf("//");
                int end = url.indexOf("@");
                String credential = url.substring(begin + 2, end);
                String[] array = credential.split(":", 2);
                String name = array[0];
                String password = array.length > 1 ? array[1] : "";
                CredentialsProvider provider = new BasicCredentialsProvider();
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);
                provider.setCredentials(AuthScope.ANY, credentials);
                httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
                httpGet.addHeader(BasicScheme.authenticate(credentials, contentEncoding, false));
            } else {
                httpclient = HttpClients.createDefault();
            }
            int socketTimeout = HTTPCLIENT_SOCKETTIMEOUT_DEFAULT; // 传输超时时间
            int connectTimeout = HTTPCLIENT_CONNECTTIMEOUT_DEFAULT; // 请求超时时间
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(socketTimeout)
                    .setConnectTimeout(connectTimeout)
                    .build();
            httpGet.setConfig(requestConfig);
            // http请求
            response = httpclient.execute(httpGet);
            //请求的状态
            int statusCode = response.getStatusLine().getStatusCode();
            // Any other status leaves serverInfo null, caches nothing and returns null.
            if (statusCode == HTTPCLIENT_STATUSCODE_SUCCESS) {
                HttpEntity entity = response.getEntity();
                String xml = EntityUtils.toString(entity);
                //多个实例是通过xml的<instance>分割的
                String[] instanceBlocks = xml.split(XML_INSTANCE);
                String s;
                int index;
                int end;
                int len = instanceBlocks.length;
                // Index 0 is skipped because it holds the reply header and the wrapping elements
                // before the first instance.
                for (int strIndex = 1; strIndex < len; strIndex++) {
                    s = instanceBlocks[strIndex];
                    //xml中寻找服务主机ip地址
                    index = s.indexOf(XML_IP_START);
                    // Blocks without "<ipAddr>" are skipped and add nothing to the list.
                    if (index > 0) {
                        //获取主机的IP地址
                        end = s.indexOf(XML_IP_END);
                        String ip2 = s.substring(index, end);
                        ServerInfo server = new ServerInfo();
                        //去掉标签头 <ipAddr>
                        ip2 = ip2.substring(XML_IP_START.length());
                        server.setIpAddress(ip2);
                        //通过特征<port和</port>去掉</port>
                        index = s.indexOf(XML_PORT_START);
                        end = s.indexOf(XML_PORT_END);
                        // For example, '<port enabled="true">8080</port>' gives '<port
                        // enabled="true">8080', and cutting at the first ">" leaves "8080". Text
                        // that is not a number throws, and the catch below turns that into a null
                        // result.
                        String port = s.substring(index, end);
                        //去掉标签头 port>
                        int i = port.indexOf(">");
                        port = port.substring(i + 1);
                        server.setPort(Integer.parseInt(port));
                        //通过特征<app和</app>去掉</app>
                        index = s.indexOf(XML_APP_START);
                        end = s.indexOf(XML_APP_END);
                        // The app text keeps its "<app>" prefix. getContextPath only uses what
                        // follows the first hyphen, so the prefix is discarded there.
                        String appName = s.substring(index, end);
                        // Prefers the metadata context in this block and otherwise derives a path
                        // from the app name.
                        server.setContextPath(getContextPath(appName, s));
                        // The vip address is stored exactly as the caller gave it, matching the
                        // cache key.
                        server.setVipAddress(vipAddress);
                        // 本机即为该vip地址上的实例
                        if (clientUrl != null && clientUrl.equals(ip2)) {
                            if (LOG.isInfoEnabled()) {
                                LOG.info("microservice config client ip is [ " + ip2 + "]");
                            }
                        }
                        if(serverInfos == null) {
                        	// len - 1 is an upper bound on the instance count, since blocks
                        	// without "<ipAddr>" are skipped.
                        	serverInfos = new ArrayList<ServerInfo>(len - 1);
                        }
                        serverInfos.add(server);
                    }
                }
                // Only a response with at least one instance block is cached, so an empty lookup
                // goes to the registry again on the next call.
                if(len > 1) {
                	// 找到实例时写入缓存
                	vipaddress2ServersCache.put(vipAddress, serverInfos);
                	// With exactly one instance block there is nothing to choose between, so
                	// element 0 is returned.
                	if(len == 2) {
                		serverInfo = serverInfos.get(0);
                	} else {
                		Random rand = new Random();    
                		// nextInt(len - 1) yields 0 to len - 2, one index per instance block. With
                		// len 4 the pick is 0, 1 or 2.
                		int randNumber = rand.nextInt(len - 1);
                		//对serverInfos集合中的第randNumber个数据进行操作
                		serverInfo = serverInfos.get(randNumber);
                	}
                }
            }
        } catch (Throwable e) {
        	// Any failure, whether connection, parsing or a missing tag, ends here, and serverInfo
        	// stays as it was, usually null.
        	String message = e.getMessage();
        	// Lookup errors are logged only when -DlogRegError=true is set.
        	if (LOG.isErrorEnabled() && "true".equals(System.getProperty("logRegError","false"))) {
        		LOG.error("vipAddress [" + vipAddress + "] get server info error " + message, e);
        	}
        	// 连接被拒绝时重新检查注册中心节点
        	if (message != null && message.indexOf("Connection refused") != -1) {
        		// checkAllNodes rewrites mapp.serviceRegisterUrl to the reachable nodes, so the
        		// next call's getDefaultServerUrl is more likely to pick a live registry.
        		checkAllNodes();
        	}
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (httpclient != null) {
                    httpclient.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Null when the vip is unknown, the registry answered non-200, or the request or parsing
        // failed.
        return serverInfo;
    }
    
    /**
     * 获取某个vipAddress远程调用的服务端的地址IP:PORT和contextPath
     * @param vipAddress
     * @return
     */
    protected static List<ServerInfo> getAllVipAddress(final String vipAddress) {

        // Same lookup as getVipAddress, but it returns the whole list and shares the same cache,
        // so either method can fill it for the other.
        if (vipAddress == null) {
            return null;
        }
        //获取服务注册地址
        final String serverUrl = getDefaultServerUrl();
        if (serverUrl == null) {
            return null;
        }
        List<ServerInfo> serverInfos = vipaddress2ServersCache.get(vipAddress);
        // Returns the cached list itself. The result is null when nothing was found or the request
        // failed.
        if(serverInfos != null) {
        	// 从缓存中返回服务地址列表
            return serverInfos;
        }
        
        String clientUrl = getHostIP();
        //appVipAddress：service的vip地址
        String vip = vipAddress.replaceAll("\\/", ".");
        if (vip.startsWith(".")) {
            vip = vip.substring(1);
        }
        String url = serverUrl + URLVIPS + vip;
        CloseableHttpResponse response = null;
        CloseableHttpClient httpclient = null;
        try {
            HttpGet httpGet = new HttpGet(url);
            if (url.contains("@")) {
                int begin = url.indexOf("//");
                int end = url.indexOf("@");
                String credential = url.substring(begin + 2, end);
                String[] array = credential.split(":", 2);
                String name = array[0];
                String password = array.length > 1 ? array[1] : "";
                CredentialsProvider provider = new BasicCredentialsProvider();
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);
                provider.setCredentials(AuthScope.ANY, credentials);
                httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
                httpGet.addHeader(BasicScheme.authenticate(credentials, contentEncoding, false));
            } else {
                httpclient = HttpClients.createDefault();
            }
            int socketTimeout = HTTPCLIENT_SOCKETTIMEOUT_DEFAULT; // 传输超时时间
            int connectTimeout = HTTPCLIENT_CONNECTTIMEOUT_DEFAULT; // 请求超时时间
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(socketTimeout)
                    .setConnectTimeout(connectTimeout)
                    .build();
            httpGet.setConfig(requestConfig);
            // http请求
            response = httpclient.execute(httpGet);
            //请求的状态
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 answer returns null without touching the cache.
            if (statusCode == HTTPCLIENT_STATUSCODE_SUCCESS) {
                HttpEntity entity = response.getEntity();
                String xml = EntityUtils.toString(entity);
                //多个实例是通过xml的<instance>分割的
                String[] instanceBlocks = xml.split(XML_INSTANCE);
                String s;
                int index;
                int end;
                int len = instanceBlocks.length;
                for (int strIndex = 1; strIndex < len; strIndex++) {
                    s = instanceBlocks[strIndex];
                    //xml中寻找服务主机ip地址
                    index = s.indexOf(XML_IP_START);
                    // The ip, port and app text are extracted with the same string search as in
                    // getVipAddress.
                    if (index > 0) {
                        //获取主机的IP地址
                        end = s.indexOf(XML_IP_END);
                        String ip2 = s.substring(index, end);
                        ServerInfo server = new ServerInfo();
                        //去掉标签头 <ipAddr>
                        ip2 = ip2.substring(XML_IP_START.length());
                        server.setIpAddress(ip2);
                        //通过特征<port和</port>去掉</port>
                        index = s.indexOf(XML_PORT_START);
                        end = s.indexOf(XML_PORT_END);
                        String port = s.substring(index, end);
                        //去掉标签头 port>
                        int i = port.indexOf(">");
                        port = port.substring(i + 1);
                        // A bad port throws NumberFormatException, which is caught below.
                        // Instances parsed before it stay in the local list, but none are cached.
                        server.setPort(Integer.parseInt(port));
                        //通过特征<app和</app>去掉</app>
                        index = s.indexOf(XML_APP_START);
                        end = s.indexOf(XML_APP_END);
                        String appName = s.substring(index, end);
                        server.setContextPath(getContextPath(appName, s));
                        server.setVipAddress(vipAddress);
                        // 本机即为该vip地址上的实例
                        if (clientUrl != null && clientUrl.equals(ip2)) {
                            if (LOG.isInfoEnabled()) {
                                LOG.info("microservice config client ip is [ " + ip2 + "]");
                            }
                        }
                        if(serverInfos == null) {
                        	serverInfos = new ArrayList<ServerInfo>(len - 1);
                        }
                        serverInfos.add(server);
                    }
                }
                // The list is cached only when the reply held at least one instance block.
                if(len > 1) {
                	// 找到实例时写入缓存
                	vipaddress2ServersCache.put(vipAddress, serverInfos);
                }
            }
        } catch (Throwable e) {
        	String message = e.getMessage();
        	if (LOG.isErrorEnabled() && "true".equals(System.getProperty("logRegError","false"))) {
        		LOG.error("vipAddress [" + vipAddress + "] get server info error " + message, e);
        	}
        	// 连接被拒绝时重新检查注册中心节点
        	if (message != null && message.indexOf("Connection refused") != -1) {
        		checkAllNodes();
        	}
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (httpclient != null) {
                    httpclient.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The parsed or cached list, or null on any failure or when no instance was found.
        return serverInfos;
    }
    
    /**
     * 获取实例的contextPath
     * @param appName
     * @param xml
     * @return
     */
    private static String getContextPath(String appName, String xml) {
        // The instance's metadata context takes precedence. indexOf with a start of -1 searches
        // from 0, and its result is only used when start is positive.
        int start = xml.indexOf(CONTEXT_START);
        // The context search starts at the opening tag, so the closing tag found is the one that
        // follows it.
        int end = xml.indexOf(CONTEXT_END, start);
        if (start > 0) {
            start += CONTEXT_START.length();
            // For example, "<context>/ctx</context>" inside the block gives "/ctx".
            return xml.substring(start, end);
        }
        //获取子字符串第一次出现的位置
        int index = appName.indexOf("-");
        if (index > 0) {
            appName = appName.substring(index + 1);
            index = appName.indexOf("-");
            if (index > 0) {
                String contextPath = appName.substring(0, index);
                return StringUtils.replaceOnce(contextPath, ".", "/").toLowerCase();
            }else {
            	// One hyphen but no second one, for example "<app>SYS-ORDER", gives the root path.
            	return "/";
            }
        }

        // No hyphen after position 0 also gives the root path.
        return "/";
    }

    
    private static String getHostIP() {
        // Both the XML builder and the lookups use this to get the host address.
        return AddressUtil.getHostIP();
    }

    
    /**
     * 获取注册中心地址
     * @return
     */
    private static String getDefaultServerUrl() {
        //从系统属性中取值，mapp.serviceRegisterUrl="https://user:passwd@ip:port/"，+eureka
        String serverUrl = System.getProperty("mapp.serviceRegisterUrl");
        // A missing or blank value is only logged. null is passed on, and callers return null for
        // it.
        if ((serverUrl == null || serverUrl.trim().length() == 0) && LOG.isErrorEnabled()) {
            // The error is logged but execution goes on. A null value passes through the rest of
            // this method and appendEurakaPath unchanged.
            LOG.error("not config -Dmapp.serviceRegisterUrl=http://ip:port/");
        }
        //多注册中心的情况，以逗号分隔
        //随机分配
        if (serverUrl != null && serverUrl.indexOf(",") > 0) {
            String[] urls = serverUrl.split(",");
            double random = Math.random();
            int length = urls.length;
            // The random pick is uniform: with 3 URLs and random 0.7, 0.7 × 3 = 2.1 truncates to
            // index 2.
            int index = (int) (random * length);
            serverUrl = urls[index];
        }

        // The chosen URL gets the "/eureka/" suffix that all request paths are built on.
        return appendEurakaPath(serverUrl);
    }

    /**
     * 构造服务注册地址
     * @param serverUrl
     * @return
     */
    private static String appendEurakaPath(final String serverUrl) {
        if (serverUrl != null && !serverUrl.endsWith("/eureka/")) {
            if (serverUrl.endsWith("/")) {
                return serverUrl + "eureka/";
            }
            return serverUrl + "/eureka/";
        }

        return serverUrl;
    }

    /**
     * 根据vip地址生成appID
     * @param vipAddress
     * @return
     */
    private static String genAppID(final String vipAddress) {
        // Slashes become dots, one leading dot is dropped and hyphens become dots, so "/a/b-c"
        // gives "a.b.c".
        StringBuilder sb = new StringBuilder();
        //appVipAddress：service的vip地址
        String vip = vipAddress.replaceAll("\\/", ".");
        if (vip.startsWith(".")) {
            vip = vip.substring(1);
        }

        //从系统属性获取服务的context-path
        String contextPath = System.getProperty(vip);
        if (contextPath == null || contextPath.length() == 0) {
            contextPath = MappConst.getServerContextPath();
        }
        contextPath = contextPath.replaceAll("\\/", ".");
        sb.append(vip.replaceAll("-", "."));

        return sb.toString();
    }

    /**
     * 获得本应用的端口号
     * @return
     */
    private static int getSelfPort() {
        // The HTTP port that gets registered, read from MappConst. register requires it to be
        // positive.
        return MappConst.getServerPort();
    }

    /**
     * Description:多注册中心将set集合转为逗号分隔的字符串
     */
    private static String SetToString(Set<String> set) {
        // Joins in set iteration order: {a, b} gives "a,b", and an empty set gives "".
        StringBuilder sb = new StringBuilder();
        for (String l : set) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(l);
        }
        return sb.toString();
    }
}

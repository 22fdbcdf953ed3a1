/*
 * Talks to a Consul agent over its HTTP API to register and deregister service instances and to
 * read health checks and catalog entries for a service. Each request method builds its URL from
 * the mapp.serviceRegisterUrl system property, opens its own HttpClient with the shared timeouts,
 * and closes the response and client in finally. The two converters build the service name and
 * instance id. Registration failures are thrown, while deregistration and lookup failures are only
 * logged.
 */
package com.syrotro.ecp.core.mapp.consul;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.core.mapp.consul.model.ConsulRegisterModel;
import com.syrotro.ecp.core.mapp.consul.model.ConsulServiceInfo;
import com.syrotro.ecp.core.mapp.consul.model.ConsulServiceStatus;
import com.syrotro.ecp.core.mapp.nacos.NacosRestClient;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsulRestClient {

    protected final static Logger logger = LoggerFactory.getLogger(NacosRestClient.class);
    /**
     * Timeouts in milliseconds applied to every request: 5 s to wait for data and 10 s to connect.
     */
    protected final static int HTTPCLIENT_SOCKETTIMEOUT_DEFAULT = 5000;
    protected final static int HTTPCLIENT_CONNECTTIMEOUT_DEFAULT = 10000;
    private final static String UTF_8 = "UTF-8";
    private final static String CONTENT_TYPE = "application/json";

    protected static final int HTTP_OK_200 = 200;

    /**
     * Turns a path-style address into a Consul service name. One leading slash is removed and the
     * remaining slashes become hyphens, so "/ecp/mapp/config" gives "ecp-mapp-config". A null or
     * blank address throws instead of returning.
     */
    public static String convertToVipaddress(String vipaddress) {
        String newVipaddress = vipaddress;
        if (StringUtils.isBlank(newVipaddress)) {
            throw new RuntimeException("vipaddress不能为空");
        }
        if (newVipaddress.startsWith("/")) {//如果是/号打头
            newVipaddress = newVipaddress.substring(1);
        }
        newVipaddress = newVipaddress.replace("/", "-");
        return newVipaddress;
    }

    public static String convertToInstanceId(String vipaddress, String ip, int port) {
        return vipaddress + "-" + ip + "-" + port;
    }

    public static void register(ConsulRegisterModel consulRegisterModel) {

        // The model is sent as a UTF-8 JSON body in a PUT to the agent's register endpoint.
        String registerUrl = getConsulServerUrl() + "/v1/agent/service/register";

        CloseableHttpResponse response = null;
        CloseableHttpClient httpclient = null;
        try {
            HttpPut httpPut = new HttpPut(registerUrl);
            httpclient = HttpClients.createDefault();
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTPCLIENT_SOCKETTIMEOUT_DEFAULT).setConnectTimeout(HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
            httpPut.setConfig(requestConfig);
            StringEntity entity = new StringEntity(JSON.toJSONString(consulRegisterModel), UTF_8);
            entity.setContentType(CONTENT_TYPE);
            entity.setContentEncoding(UTF_8);
            httpPut.setEntity(entity);
            response = httpclient.execute(httpPut);
            int statusCode = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
            // Only codes above 300 count as failure, so 300 itself passes. The exception thrown
            // here is caught below and rethrown as ECP.REG.10002 with this message inside.
            if (statusCode > 300) {
                throw new RuntimeException("ECP.REG.10001 注册失败:" + statusCode + ":" + body);
            }
        } catch (Exception e) {
            logger.error("注册微服务异常", e);
            // Every failure, network or status, reaches the caller as a RuntimeException carrying
            // only the message, after being logged with its stack trace.
            throw new RuntimeException("ECP.REG.10002 注册异常:" + e.getMessage());
        } finally {
            // Closing errors are printed and swallowed, so they never replace the result or
            // exception of the request.
            try {
                if (response != null) {
                    response.close();
                }
                if (httpclient != null) {
                    httpclient.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Removes an instance by id with a bodiless PUT to the agent's deregister endpoint.
     */
    public static void delRegister(String instanceId) {

        String delRegisterUrl = getConsulServerUrl() + "/v1/agent/service/deregister/" + instanceId;

        CloseableHttpResponse response = null;
        CloseableHttpClient httpclient = null;
        try {
            HttpPut httpPut = new HttpPut(delRegisterUrl);
            httpclient = HttpClients.createDefault();
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTPCLIENT_SOCKETTIMEOUT_DEFAULT).setConnectTimeout(HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
            httpPut.setConfig(requestConfig);
            response = httpclient.execute(httpPut);
            int statusCode = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
            if (statusCode > 300) {
                throw new RuntimeException("ECP.REG.10003 销毁失败:" + statusCode + ":" + body);
            }
        } catch (Exception e) {
            // Unlike register, failures here, including the ECP.REG.10003 status error, are only
            // logged and never reach the caller.
            logger.error("销毁微服务异常", e);
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
                if (httpclient != null) {
                    httpclient.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the property as is, which may still be null or blank after the error is logged;
     * callers append the API path directly to it.
     */
    protected static String getConsulServerUrl() {
        String serverUrl = System.getProperty("mapp.serviceRegisterUrl");
        if (serverUrl == null || serverUrl.trim().length() == 0) {
            if (logger.isInfoEnabled()) {
                logger.error("not config -Dmapp.serviceRegisterUrl=http://ip:port/");
            }
        }
        return serverUrl;
    }

    /**
     * Fetches the health checks Consul holds for the named service and maps the JSON array onto
     * ConsulServiceStatus objects.
     */
    public static List<ConsulServiceStatus> getServerStatus(String vipaddress) {
        String getStatusUrl = getConsulServerUrl() + "/v1/health/checks/" + vipaddress;

        CloseableHttpResponse response = null;
        CloseableHttpClient httpclient = null;
        try {
            HttpGet httpGet = new HttpGet(getStatusUrl);
            httpclient = HttpClients.createDefault();
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTPCLIENT_SOCKETTIMEOUT_DEFAULT).setConnectTimeout(HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
            httpGet.setConfig(requestConfig);
            response = httpclient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 response is parsed. Any other status, like an exception, falls through to
            // the null return, so callers must tell null apart from an empty list.
            if (statusCode == HTTP_OK_200) {
                String jsonData = EntityUtils.toString(response.getEntity());
                if (logger.isDebugEnabled()) {
                    logger.debug("请求url[" + getStatusUrl + "]返回数据:" + jsonData);
                }
                List<ConsulServiceStatus> consulServiceStatusList = JSON.parseArray(jsonData, ConsulServiceStatus.class);
                return consulServiceStatusList;
            }
        } catch (Exception e) {
            logger.error("获取微服务状态异常", e);
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
                if (httpclient != null) {
                    httpclient.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the catalog entries for the service, with the same 200-only parsing and a null result
     * on any other outcome.
     */
    public static List<ConsulServiceInfo> getServerInfos(String vipaddress) {

        String getStatusUrl = getConsulServerUrl() + "/v1/catalog/service/" + vipaddress;

        CloseableHttpResponse response = null;
        CloseableHttpClient httpclient = null;
        try {
            HttpGet httpGet = new HttpGet(getStatusUrl);
            httpclient = HttpClients.createDefault();
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTPCLIENT_SOCKETTIMEOUT_DEFAULT).setConnectTimeout(HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
            httpGet.setConfig(requestConfig);
            response = httpclient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HTTP_OK_200) {
                String jsonData = EntityUtils.toString(response.getEntity());
                if (logger.isDebugEnabled()) {
                    logger.debug("请求url[" + getStatusUrl + "]返回数据:" + jsonData);
                }
                List<ConsulServiceInfo> consulServiceInfoList = JSON.parseArray(jsonData, ConsulServiceInfo.class);
                return consulServiceInfoList;
            }
        } catch (Exception e) {
            logger.error("获取微服务信息异常", e);
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
                if (httpclient != null) {
                    httpclient.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

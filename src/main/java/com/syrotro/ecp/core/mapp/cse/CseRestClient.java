/*
 * Static helpers around CseClient that register this host with a ServiceComb service center, send
 * heartbeats, deregister, and look up instances. Each method turns a vip address into a service
 * name by replacing every "/" with "." and dropping the first character, so "/region/name" becomes
 * "region.name". That name serves as both service ID and service name. Instances get the ID "<host
 * ip>-<service name>", and heartbeatVipAddress and destory find this host's instances by that
 * prefix, reading the address from the mapp.vipAddress system property. Failures inside each try
 * block are logged with their message only, and the lookups then return null.
 */
package com.syrotro.ecp.core.mapp.cse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.util.IPUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.client.utils.URIBuilder;
import org.apache.servicecomb.service.center.client.model.HeartbeatsRequest;
import org.apache.servicecomb.service.center.client.model.Microservice;
import org.apache.servicecomb.service.center.client.model.MicroserviceInstance;
import org.apache.servicecomb.service.center.client.model.MicroserviceInstancesResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CseRestClient {

    private static final Logger LOG = LoggerFactory.getLogger(CseRestClient.class);

    /**
     * Metadata key that register writes and both lookups read to get an instance's context path.
     */
    private static final String CONTEXTPATH = "contextPath";

    private CseRestClient() {
    }


    /**
     * Only mapp.vipAddress is read from props. If it is missing, the failure stays inside the try
     * and is only logged, so the caller cannot tell that registration failed.
     */
    public static void register(Properties props) {

        try {
            String vipAddress = props.getProperty("mapp.vipAddress");
            String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);

            Microservice microservice = new Microservice();
            microservice.setServiceId(serviceName);
            microservice.setServiceName(serviceName);

            // The microservice is registered first because the instance below is attached to its
            // service ID.
            String ret = CseClient.registerMicroservice(microservice);
            if (LOG.isInfoEnabled()) {
                LOG.info("注册cse microservice:{}", ret);
            }

            MicroserviceInstance instance = new MicroserviceInstance();

            String ip = IPUtil.getHostIP();

            List<String> endPoints = new ArrayList<String>();
            endPoints.add("rest://".concat(ip).concat(":").concat("" + MappConst.getServerPort()));

            instance.setEndpoints(endPoints);
            instance.setServiceId(serviceName);
            // The host-IP prefix lets heartbeatVipAddress and destory pick out this host's
            // instances among all those listed for the service.
            instance.setInstanceId(ip.concat("-").concat(serviceName));
            instance.setHostName(ip);

            Map<String, String> metaData = new HashMap<String, String>();
            // Read back by the lookups, which fall back to "/" when the key is absent.
            metaData.put(CONTEXTPATH, MappConst.getServerContextPath());
            instance.setProperties(metaData);


            ret = CseClient.registerMicroserviceInstance(instance, microservice.getServiceId());

            if (LOG.isInfoEnabled()) {
                LOG.info("注册cse microserviceInstance:{}", ret);
            }

            int port = MappConst.getServerPort();
            if (LOG.isInfoEnabled()) {
                LOG.info("注册cse ip:{},port:{} ok", ip, port);
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("服务注册失败:{}", e.getMessage());
            }
        }
    }


    /**
     * Run by the MappCseRestService timer. It lists all instances of the service and sends one
     * heartbeat for each instance whose ID starts with this host's IP and a dash.
     */
    public static void heartbeatVipAddress() {
        // The system property holds a single address, the last one written. Before it is set, the
        // null address fails inside the try and is just logged.
        String vipAddress = System.getProperty("mapp.vipAddress");
        try {
            String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);
            MicroserviceInstancesResponse instanceResponse = CseClient.getMicroserviceInstanceList(serviceName);
            List<MicroserviceInstance> list = instanceResponse.getInstances();
            if (list != null && !list.isEmpty()) {
                for (MicroserviceInstance instance : list) {
                    String ip = IPUtil.getHostIP();
                    // The trailing dash keeps one IP from matching a longer IP that begins with
                    // the same characters.
                    if (instance.getInstanceId().startsWith(ip.concat("-"))) {
                        HeartbeatsRequest heartbeatsRequest = new HeartbeatsRequest(serviceName, instance.getInstanceId());
                        CseClient.sendHeartBeats(heartbeatsRequest);
                        if (LOG.isInfoEnabled()) {
                            LOG.info("instance:{}", instanceInfo(instance).toJSONString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("服务监测失败:{}", e.getMessage());
            }
        }
    }

    /**
     * Used only for log output. The JSON round trip yields a JSONObject built from whatever
     * getters succeed.
     */
    private static JSONObject instanceInfo(MicroserviceInstance instance) {
        // the SDK model's getServiceName()/getApplicationName() throw on listed instances (no microservice)
        return JSON.parseObject(JSON.toJSONString(instance, SerializerFeature.IgnoreErrorGetter));
    }


    /**
     * Deletes each listed instance that has this host's prefix, using the same selection as
     * heartbeatVipAddress and the same system property for the address.
     */
    public static void destory() {
        String vipAddress = System.getProperty("mapp.vipAddress");
        try {

            String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);
            MicroserviceInstancesResponse instanceResponse = CseClient.getMicroserviceInstanceList(serviceName);
            List<MicroserviceInstance> list = instanceResponse.getInstances();
            if (list != null && !list.isEmpty()) {
                for (MicroserviceInstance instance : list) {
                    String ip = IPUtil.getHostIP();
                    if (instance.getInstanceId().startsWith(ip.concat("-"))) {

                        CseClient.deleteMicroserviceInstance(serviceName, instance.getInstanceId());
                    }
                }
            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("服务注销失败:{}", e.getMessage());
            }
        }
    }


    /**
     * Returns the first listed instance only, with no health or balancing choice. The result is
     * null when the list is null or empty or the query fails, and a null vipAddress throws before
     * the try, out to the caller.
     */
    public static ServerInfo getVipAddress(String vipAddress) {

        String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);
        if (LOG.isInfoEnabled()) {
            LOG.info("serviceName:{}", serviceName);
        }
        try {
            MicroserviceInstancesResponse instanceResponse = CseClient.getMicroserviceInstanceList(serviceName);
            List<MicroserviceInstance> list = instanceResponse.getInstances();
            if (list != null && !list.isEmpty()) {
                for (MicroserviceInstance instance : list) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("instance:{}", instanceInfo(instance).toJSONString());
                    }
                    ServerInfo info = new ServerInfo();
                    Map<String, String> metaData = instance.getProperties();
                    if (metaData.containsKey(CONTEXTPATH)) {
                        info.setContextPath(metaData.get(CONTEXTPATH));
                    } else {
                        info.setContextPath("/");
                    }

                    URI endpointUri = new URIBuilder(instance.getEndpoints().get(0)).build();
                    int port = endpointUri.getPort();
                    String host = endpointUri.getHost();

                    info.setIpAddress(host);
                    info.setPort(port);
                    info.setVipAddress(vipAddress);
                    info.setInstanceId(instance.getInstanceId());
                    if (LOG.isInfoEnabled()) {
                        LOG.info("ServerInfo:{}", info);
                    }
                    return info;
                }

            }
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("获取服务失败:{}", e.getMessage());
            }

        }
        return null;
    }
    /**
     * Applies the same mapping as getVipAddress to every instance. A null or empty list gives an
     * empty list, but a failed query gives null, so callers must handle both.
     */
    public static List<ServerInfo> getAllVipAddress(String vipAddress) {

        String serviceName = vipAddress.replaceAll("\\/", ".").substring(1);
        if (LOG.isInfoEnabled()) {
            LOG.info("serviceName:{}", serviceName);
        }
        try {
            MicroserviceInstancesResponse instanceResponse = CseClient.getMicroserviceInstanceList(serviceName);
            List<MicroserviceInstance> list = instanceResponse.getInstances();
            List<ServerInfo> instances = new ArrayList<ServerInfo>();
            if (list != null && !list.isEmpty()) {
                for (MicroserviceInstance instance : list) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("instance:{}", instanceInfo(instance).toJSONString());
                    }
                    ServerInfo info = new ServerInfo();
                    Map<String, String> metaData = instance.getProperties();
                    if (metaData.containsKey(CONTEXTPATH)) {
                        info.setContextPath(metaData.get(CONTEXTPATH));
                    } else {
                        info.setContextPath("/");
                    }

                    URI endpointUri = new URIBuilder(instance.getEndpoints().get(0)).build();
                    int port = endpointUri.getPort();
                    String host = endpointUri.getHost();

                    info.setIpAddress(host);
                    info.setPort(port);
                    info.setVipAddress(vipAddress);
                    info.setInstanceId(instance.getInstanceId());
                    if (LOG.isInfoEnabled()) {
                        LOG.info("ServerInfo:{}", info);
                    }
                    instances.add(info);
                }
            }
            return instances;

        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("获取服务失败:{}", e.getMessage());
            }
            return null;
        }
    }
}

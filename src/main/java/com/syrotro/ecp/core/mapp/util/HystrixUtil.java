/*
 * Forwards a servlet request to a remote service inside a Hystrix command and records the outcome
 * for load balancing. executeRequest takes a cached Setter keyed by URL and HTTP method and runs
 * executeRequestInternal through it. All setters share one thread pool sized from system
 * properties. executeRequestInternal builds the outgoing HttpMethod, adds mapp headers and
 * executes it with the given HttpClient. It then reports success or failure with the elapsed time
 * to MappLoadBalanceService and wraps the method in a ResponseHandler.
 */
package com.syrotro.ecp.core.mapp.util;

import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolKey;
import com.netflix.hystrix.HystrixThreadPoolProperties;
import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.balance.MappLoadBalanceService;
import com.syrotro.ecp.core.mapp.factories.MethodNotAllowedException;
import com.syrotro.ecp.core.mapp.factories.RequestHandlerFactory;
import com.syrotro.ecp.core.mapp.factories.ResponseHandlerFactory;
import com.syrotro.ecp.core.mapp.model.AllowedMethodHandler;
import com.syrotro.ecp.core.mapp.model.RequestHandler;
import com.syrotro.ecp.core.mapp.model.ResponseHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HystrixUtil {

    /**
     * Keyed by group name and command name joined with no separator, so each distinct URL and
     * method pair gets its own entry.
     */
    private static final Map<String, HystrixCommand.Setter> CACHE = new ConcurrentHashMap<String, HystrixCommand.Setter>();

    private static final Logger LOG = LoggerFactory.getLogger(HystrixUtil.class);

    private static Integer HYSTRIX_CORE_SIZE = 20;

    private static Integer HYSTRIX_KEEPALIVE_TIMEMINUTES = 1;

    static {
        // If the core size fails to parse, both settings keep their defaults of 20 threads and 1
        // minute. A bad keep-alive value leaves the already parsed core size in place.
        String coreSize = System.getProperty("hrstrix.core.size", "20");
        String timeMinutes = System.getProperty("hrstrix.keepalive.timeminutes", "1");
        try {
            HYSTRIX_CORE_SIZE = Integer.parseInt(coreSize);
            HYSTRIX_KEEPALIVE_TIMEMINUTES = Integer.parseInt(timeMinutes);
        } catch (Throwable throwable) {
        }
    }

    private static HystrixCommand.Setter setter(final String groupName, final String commandName) {
        final String key = groupName + commandName;
        // The check and the put are separate steps, so concurrent first calls may each build a
        // Setter. The one stored last is kept, and all carry the same settings.
        if (CACHE.containsKey(key)) {
            return CACHE.get(key);
        }

        // Every command uses the ProxyFilterPool thread pool with thread isolation, so all proxied
        // calls compete for the same threads whatever their group or command key.
        HystrixCommand.Setter setter = HystrixCommand.Setter//
                .withGroupKey(HystrixCommandGroupKey.Factory.asKey(groupName))
                .andCommandKey(HystrixCommandKey.Factory.asKey(commandName))//
                .andThreadPoolKey(HystrixThreadPoolKey.Factory.asKey("ProxyFilterPool"))//
                .andCommandPropertiesDefaults(HystrixCommandProperties.Setter() //
                        .withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.THREAD))//
                .andThreadPoolPropertiesDefaults(HystrixThreadPoolProperties.Setter()//
                        .withCoreSize(HYSTRIX_CORE_SIZE)
                        .withKeepAliveTimeMinutes(HYSTRIX_KEEPALIVE_TIMEMINUTES)
                );

        CACHE.put(key, setter);

        return setter;
    }

    /**
     * 执行请求
     *
     * @param httpRequest
     * @param url
     * @return
     * @throws Exception
     */
    public static ResponseHandler executeRequest(final HttpServletRequest httpRequest, final String url,
                                                 final ServerInfo serverInfo, final HttpClient httpClient) throws Exception {

        // This HttpMethod is built only to name the Hystrix command. run builds a fresh one inside
        // executeRequestInternal.
        RequestHandler requestHandler = RequestHandlerFactory.createRequestMethod(httpRequest.getMethod());
        final HttpMethod method = requestHandler.process(httpRequest, url);
        if (LOG.isInfoEnabled()) {
            LOG.info("call remote url address [" + url + "]");
        }
        HystrixCommand<ResponseHandler> command = new HystrixCommand<ResponseHandler>(setter(url, method.getName())) {
            @Override
            protected ResponseHandler run() throws Exception {
                try {
                    return executeRequestInternal(httpRequest, url, serverInfo, httpClient);
                } catch (Throwable throwable) {
                    throw (Exception) throwable;
                }
            }

            @Override
            protected ResponseHandler getFallback() {
                // Hystrix calls this when run throws, times out or is rejected. Callers then
                // receive null instead of the exception, including the MethodNotAllowedException
                // raised for error statuses.
                if (LOG.isWarnEnabled()) {
                    LOG.warn("call remote url address hystrix abort [" + url + "]");
                }
                return null;
            }
        };
        return command.execute();
    }

    private static ResponseHandler executeRequestInternal(final HttpServletRequest httpRequest, final String url,
                                                          final ServerInfo serverInfo, final HttpClient httpClient) throws Exception {
        RequestHandler requestHandler = RequestHandlerFactory.createRequestMethod(httpRequest.getMethod());
        HttpMethod method = requestHandler.process(httpRequest, url);
        // Redirect responses are handed back as they are instead of being followed here.
        method.setFollowRedirects(false);

        // 适配 代理和 非代理情况下, httpRequest相同的身份

        if (httpRequest.getAttribute("mapp.gateway") != null) {
            // mapp.standAlone is sent on every request, while mapp.gateway is added only when the
            // incoming request carries that attribute.
            method.addRequestHeader("mapp.gateway", "true");
        }
        // 设置微应用标记的是否单独服务的标记
        method.addRequestHeader("mapp.standAlone", "true");


        // An aborted method is neither sent nor recorded, yet it still goes on to
        // createResponseHandler.
        if (!((HttpMethodBase) method).isAborted()) {
            // Stays -1 when executeMethod throws, so failures without a response are recorded with
            // -1 as their time.
            long requestTime = -1;
            try {
                long start = System.currentTimeMillis();
                // 获得请求的 执行代码 当请求发送失败时， 判定服务调用失败
                method.getParams().setParameter("http.protocol.element-charset", "UTF-8");
                httpClient.executeMethod(method);
                long end = System.currentTimeMillis();
                // Wall-clock milliseconds: a call sent at 1000 and finished at 1200 records 200.
                // The catch reports an error status as a failure with this same measured time.
                requestTime = end - start;
                // For status 400 and above, the Allow header value, or the status text when there
                // is no header, is parsed into the exception's allowed methods. A 405 with Allow:
                // GET, POST therefore carries those two methods. The connection is released before
                // throwing.
                if (method.getStatusCode() >= 400) { // error response
                    Header allow = method.getResponseHeader("allow");
                    String value = allow != null ? allow.getValue() : method.getStatusText();
                    MethodNotAllowedException notAllowed = new MethodNotAllowedException("Status code "
                            + method.getStatusCode() + " from server", AllowedMethodHandler.processAllowHeader(value));
                    method.releaseConnection();
                    throw notAllowed;
                }
                // 响应数据成功则记录服务请求总数计算权重
                MappLoadBalanceService.recordRequestResult(serverInfo, true, requestTime);
            } catch (Exception e) {
                // 响应数据失败则记录服务请求失败次数计算权重
                MappLoadBalanceService.recordRequestResult(serverInfo, false, requestTime);
                // Rethrowing after the failure is recorded lets Hystrix see the error and switch
                // to getFallback.
                throw e;
            }
        }

        return ResponseHandlerFactory.createResponseHandler(method);
    }
}

/*
 * Hooks the memory chain log into both servlet and Spring startup, then rewrites the URL patterns
 * of its actuator endpoint. The servlet context start and Spring's environment-prepared event both
 * call MCLFactory.initMemoryChainLog, whose flag keeps the appender from being added twice; the
 * environment event also sets the Druid filter property. On context refresh, addDynamicPath finds
 * a handler mapping whose first pattern contains /actuator/memorychainlog and re-registers it with
 * extra paths prefixed by the service name and by each VIP address from system properties.
 */
package com.syrotro.ecp.framework.log.memorychainlog;

import com.syrotro.ecp.framework.log.memorychainlog.cons.MCLConst;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLClassUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Order(MCLConst.MEMORY_CHAIN_LOG_LISTENER_ORDER)
public class MCLListener implements ServletContextListener, ApplicationListener<ApplicationEvent>, Ordered {
    private static final Logger LOGGER = LoggerFactory.getLogger(MCLListener.class);

    /**
     * For a bean that implements Ordered, Spring's ordering uses this value of 1.
     */
    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // Events are matched by class-name suffix rather than by type, so this check compiles
        // without the Spring Boot event class.
        if (event.getClass().getName().endsWith("ApplicationEnvironmentPreparedEvent")) {
            // spring初始化环境的事件
            MCLFactory.initMemoryChainLog();
            MCLFactory.addDruidFilter();
        } 
        if(event.getClass().getName().endsWith("ContextRefreshedEvent")) {
            addDynamicPath(event);
        }
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        MCLFactory.initMemoryChainLog();
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }
    
    private void addDynamicPath(ApplicationEvent event) {
        try {
            // The cast relies on the suffix check above; any other class whose name ends this way
            // throws here and is logged by the catch.
            ApplicationContext applicationContext = ((ContextRefreshedEvent) event).getApplicationContext();
            Map<String, RequestMappingHandlerMapping> mapping = applicationContext.getBeansOfType(RequestMappingHandlerMapping.class);
            String serverName = System.getProperty("spring.application.name");//获取服务的名称
            String vipAddress = System.getProperty("server.vipaddress");
            // Once set, the outer loop returns before any further handler mapping, though the rest
            // of the current mapping is still scanned.
            boolean isExecuteDynamicPath = false;
            for (RequestMappingHandlerMapping requestMappingHandlerMapping : mapping.values()) {
                if(isExecuteDynamicPath) {
                    return;
                }
                Map<RequestMappingInfo, HandlerMethod> handlerMethodMap = requestMappingHandlerMapping.getHandlerMethods();
                if (handlerMethodMap.size() > 0) {
                    // Keys and handler methods are copied into parallel lists so index i pairs
                    // them, and so mappings can be unregistered and re-registered without
                    // iterating the live map.
                    List<RequestMappingInfo> mapingInfoLists = new ArrayList<RequestMappingInfo>();
                    List<HandlerMethod> hanlderMethodLists = new ArrayList<HandlerMethod>();
                    for (RequestMappingInfo mappingInfo : handlerMethodMap.keySet()) {
                        mapingInfoLists.add(mappingInfo);
                        hanlderMethodLists.add(handlerMethodMap.get(mappingInfo));
                    }
                    int i = 0;
                    for (RequestMappingInfo mappingInfo : mapingInfoLists) {
                        HandlerMethod hanlderMethod = hanlderMethodLists.get(i);
                        
                        PatternsRequestCondition patternsRequestCondition = mappingInfo.getPatternsCondition();
                        Set<String> patterns = patternsRequestCondition.getPatterns();// 得到用户定义的URL
                        // Only the first pattern is tested and used as the base path; an empty
                        // pattern set throws here and ends the whole scan through the catch.
                        String firstPattern = patterns.iterator().next();//获取第一个元素
                        if (!StringUtils.isBlank(firstPattern) && firstPattern.indexOf("/actuator/memorychainlog") > -1) {
                            // 第一步:移除原有的映射关系
                            requestMappingHandlerMapping.unregisterMapping(mappingInfo);
                            // LinkedHashSet keeps the original patterns first, in order, and drops
                            // any duplicate generated below.
                            Set<String> patternsTemp = new LinkedHashSet<String>(patterns.size());
                            for (String pattern : patterns) {
                                patternsTemp.add(pattern);
                            }
                            // 第二步：处理动态注册的路径
                            if (!StringUtils.isBlank(serverName)) {
                                // Example: service name ecp.order-service gives prefix
                                // /ecp/order/service, so /actuator/memorychainlog also becomes
                                // /ecp/order/service/actuator/memorychainlog; nothing is added if
                                // the base path already starts with the prefix.
                                String urlPrefix = serverName.replace('.', '/').replace('-', '/');
                                if (!urlPrefix.startsWith("/")) {
                                    urlPrefix = "/" + urlPrefix;
                                }
                                if (!firstPattern.startsWith(urlPrefix)) {
                                    String dynamicPattern = urlPrefix + firstPattern;
                                    patternsTemp.add(dynamicPattern);
                                }
                            }
                            // 第三步：处理以vipAddresss为前缀的路径
                            if (!StringUtils.isBlank(vipAddress)) {
                                // Entries are split on commas without trimming and used verbatim,
                                // so /gw adds /gw/actuator/memorychainlog, while an entry with no
                                // leading slash is joined as is.
                                String[] vips = vipAddress.split(",");
                                for (String vip : vips) {
                                    if (!firstPattern.startsWith(vip)) {
                                        String dynamicPattern = vip + firstPattern;
                                        if (!patterns.contains(dynamicPattern)) {
                                            patternsTemp.add(dynamicPattern);
                                        }
                                    }
                                }
                            }
                            // 第四步：重新设置patterns属性值
                            MCLClassUtil.setAttribute(patternsRequestCondition, "patterns", patternsTemp);
                            // 第五步：重新注册映射关系
                            requestMappingHandlerMapping.registerMapping(mappingInfo, hanlderMethod.getBean(), hanlderMethod.getMethod());
                            isExecuteDynamicPath = true;
                        }
                        i++;
                    }
                }
            }
        } catch (Exception ex) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }
}

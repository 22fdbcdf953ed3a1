/*
 * Scans bean definitions at startup and registers service addresses with the registry. Spring
 * calls postProcessBeanFactory once the definitions are loaded and before beans are built; for
 * each definition carrying annotation metadata, findAndPublish checks for both @DynamicService and
 * @RequestMapping and derives an address from each mapped path that contains /mapp/.
 * publishDynamicService then hands the address to the MappEurekaRestService held here through
 * doRegVipAddress, first starting the heartbeat and registering the application's own
 * server.vipaddress once when Mapp.INSTANCE is a MappEurekaRestService.
 */
package com.syrotro.ecp.core.mapp.service;

import com.syrotro.ecp.core.mapp.eureka.MappEurekaRestService;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.rest.DynamicService;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.bind.annotation.RequestMapping;

@Component
public class DynamicServiceBean implements BeanFactoryPostProcessor {

    /**
     * 日志句柄
     */
    private static final Logger logger = LoggerFactory.getLogger(DynamicServiceBean.class);

    private final MappEurekaRestService restService = new MappEurekaRestService();

    /**
     * Set after the first heartbeat registration so that later publications on this bean skip that
     * block.
     */
    private volatile boolean isHeartbeatInited = false;

    /**
     * description: 注册并发布服务
     */
    private void publishDynamicService(String vipAddress) {

        if (logger.isInfoEnabled()) {
            logger.info("publish dynamic service, vipaddress is [" + vipAddress + "]");
        }

        Mapp mapp = Mapp.INSTANCE;
        if(mapp instanceof MappEurekaRestService && !isHeartbeatInited) {
            restService.regHeartbeat();
            isHeartbeatInited = true;

            //在第一次就注册本应用的服务
            String vip = ServerProps.getProperty("server.vipaddress");
            doRegVipAddress(vip);
        }

        // When the registry implementation's class name ends with MappEdasService, addresses found
        // on beans are not registered here and the method returns.
        boolean isEdas = mapp.getClass().getSimpleName().endsWith("MappEdasService");
        if(isEdas){
        	return;
        }

        doRegVipAddress(vipAddress);
    }

    private void doRegVipAddress(String vipAddress){

        // Null or empty does nothing; a comma-separated value registers each entry separately, so
        // a,b makes two regVipAddress calls.
        if(StringUtils.isEmpty(vipAddress)) {
            return;
        }
        String seperator = ",";

        if(vipAddress.indexOf(seperator) == -1) {

            restService.regVipAddress(vipAddress);

        } else {
            String[] vipAddressArray = vipAddress.split(seperator);
            for(String vip : vipAddressArray) {
                restService.regVipAddress(vip);
            }
        }
    }

    /**
     * description: 判断注解类对象是否是指定类型，如果是，则进行相应的操作
     */
    private void findAndPublish(String beanName, BeanDefinition beanDefinition, AnnotationMetadata metadata) {

        // Beans lacking @DynamicService, or lacking @RequestMapping on the class, are skipped.
        MultiValueMap<String, Object> DynamicServiceAttrs = metadata.getAllAnnotationAttributes(DynamicService.class.getName());
        if(DynamicServiceAttrs == null) {
            return;
        }

        MultiValueMap<String, Object> RequestMappingAttrs = metadata.getAllAnnotationAttributes(RequestMapping.class.getName());
        if (RequestMappingAttrs == null || RequestMappingAttrs.size() == 0) {
            return;
        }

        // Only the first collected path attribute is read, as a String[] of the mapped paths.
        List<Object> pathAttr = RequestMappingAttrs.get("path");
        String[] values = (String[])pathAttr.get(0);

        String seperator = "/mapp/";        
        String start;
        String end;
        String vipAddress ;
        String vip = ServerProps.getProperty("server.vipaddress");
        for(String value : values) {            
            if(StringUtils.isNotEmpty(value)) {
                // For /api/mapp/order/list the prefix is /api, the text after /mapp/ is
                // order/list, and the address becomes /api/mapp/order by cutting at the next
                // slash; paths without /mapp/ are ignored.
                int index = value.indexOf(seperator);

                if(index != -1) {
                    start = value.substring(0, index);
                    String endString = value.substring(seperator.length() + index);
                    int endIndex = endString.indexOf("/");
                    // 其后没有"/"时取剩余全部
                    end = endIndex == -1 ? endString : endString.substring(0, endIndex);
                    vipAddress = start + seperator + end;
                    // An address equal to server.vipaddress is not published from here.
                    if(StringUtils.isNotEmpty(vipAddress) && !vipAddress.equals(vip)) {
                    	publishDynamicService(vipAddress);
                    }
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * description: 实现接口，扫描spring扫描的bean
     */
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

        String[] beanNames = beanFactory.getBeanDefinitionNames();
        for (String beanName : beanNames) {
            BeanDefinition beanDefinition = null;
            try {
                // A name listed but no longer defined is skipped.
                beanDefinition = beanFactory.getBeanDefinition(beanName);
            }
            catch(NoSuchBeanDefinitionException exception) {
                continue;
            }

            if(beanDefinition.getBeanClassName() != null) {

                // The metadata is read from a field named metadata, which ReflectionUtils looks up
                // on the definition's runtime class and its superclasses; definitions without such
                // a field are ignored.
                Field field = ReflectionUtils.findField(beanDefinition.getClass(), "metadata");
                if(field != null) {
                    field.setAccessible(true);

                    // Any failure while reading or publishing for one bean is logged and the scan
                    // goes on with the next.
                    try {
                        Object metadataObj = field.get(beanDefinition);
                        if(metadataObj != null && metadataObj instanceof AnnotationMetadata) {
                            findAndPublish(beanName, beanDefinition, (AnnotationMetadata)(metadataObj));
                        }
                    } catch (Throwable e) {
                        logger.error("publish dynamic service failed, bean is [" + beanName + "]", e);

                    }
                }
            }
        }
    }
}

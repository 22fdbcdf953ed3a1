/*
 * Picks the Mapp implementation that matches the configured register type; the private constructor
 * and abstract modifier keep the class from being instantiated.
 */
package com.syrotro.ecp.core.mapp.service;

import com.syrotro.ecp.core.mapp.cons.EcpMappConst;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MappServiceFactory {

    private MappServiceFactory() {

    }
    /**
     * 日志句柄
     */
    private static final Logger LOG = LoggerFactory.getLogger(MappServiceFactory.class);
    public static Mapp getMappService() {
        List<Mapp> list = ClassUtil.findObjectByInterface(Mapp.class);
        if (list.size() > 0) {
            for(Mapp mapp : list) {
                // Each implementation found is cast to AbstractMappService and its type name,
                // lowercased, is compared with MAPP_REGISTER_TYPE, the first match winning; no
                // match, or no implementations at all, logs an error and returns null.
                if (((AbstractMappService) mapp).getType().name().toLowerCase().equals(EcpMappConst.MAPP_REGISTER_TYPE)) {
                    return mapp;
                }
            }
            if(LOG.isErrorEnabled()) {
                LOG.error("无法获取微应用注册中心实现,请检查系统参数【mapp.serviceRegisterType】配置！");
            }
            return null;
        } else {
            if(LOG.isErrorEnabled()) {
                LOG.error("无法获取微应用注册中心实现,请检查系统参数【mapp.serviceRegisterType】配置！");
            }
            return null;
        }
    }


}

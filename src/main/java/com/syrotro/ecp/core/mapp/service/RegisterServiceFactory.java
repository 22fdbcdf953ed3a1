/*
 * Builds a new Register on each call from the mapp.serviceRegisterType system property.
 */
package com.syrotro.ecp.core.mapp.service;

import com.syrotro.ecp.core.mapp.edas.RegisterEdasService;
import com.syrotro.ecp.core.mapp.nacos.RegisterNacosService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RegisterServiceFactory {


    private RegisterServiceFactory() {

    }
    /**
     * 日志句柄
     */
    private static final Logger LOG = LoggerFactory.getLogger(RegisterServiceFactory.class);

    public static Register getRegisterService() {

        // Matching ignores case, so EDAS and edas both pick the edas service; an unset or
        // unrecognised type returns null, which leaves Register.INSTANCE null.
        String type = System.getProperty("mapp.serviceRegisterType");
        Register register = null;
        if ("edas".equalsIgnoreCase(type)) {
            register = new RegisterEdasService();
        }else if("nacos".equalsIgnoreCase(type)){
            register = new RegisterNacosService();
        }      
        return register;
    }


}

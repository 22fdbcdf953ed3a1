/*
 * Logs the caller address of each CommonWebService SOAP request. In debug mode it also logs the
 * full body, while leaving the body readable for the interceptors that follow.
 */
package com.syrotro.ecp.core.mapp.webservice;

import java.io.InputStream;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.io.CachedOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonWebServiceInterceptor extends AbstractSoapInterceptor {

    private static final Logger LOG = LoggerFactory.getLogger(CommonWebServiceInterceptor.class);
    /**
     * Read once at class load; only the exact value true for the system property cxf.gateway.debug
     * turns on body logging.
     */
    private static final boolean DEBUG_CXF = "true".equals(System.getProperty("cxf.gateway.debug"));

    public CommonWebServiceInterceptor() {
        // Registers in the CXF receive phase.
        super("receive");
    }

    public void handleMessage(SoapMessage message) throws Fault {

        HttpServletRequest httpRequest = (HttpServletRequest) message.get("HTTP.REQUEST");
        if (LOG.isInfoEnabled()) {
            LOG.info("Request CommonWebService From the address : " + httpRequest.getRemoteAddr());
        }
        try {
            // 打印soap消息内容
            if(DEBUG_CXF) {
                // The input stream can be read only once, so it is copied into a cache and the
                // message gets a fresh stream from that cache before the original is closed;
                // without this the endpoint would get an empty body.
                InputStream is = message.getContent(InputStream.class);
                CachedOutputStream os = new CachedOutputStream();
                IOUtils.copy(is, os);
                os.flush();
                message.setContent(InputStream.class, os.getInputStream());
                is.close();
                if (LOG.isInfoEnabled()) {
                    LOG.info("The request CommonWebService is: " + IOUtils.toString(os.getInputStream(), Charset.forName("UTF-8")));
                }
                os.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (LOG.isErrorEnabled()) {
                LOG.error("转调服务失败，请检查", ex);
            }
        }
    }
}

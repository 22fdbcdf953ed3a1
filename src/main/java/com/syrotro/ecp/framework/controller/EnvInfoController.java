/*
 * Serves the JVM's system properties over HTTP GET as key/value lines: either all of them, or only
 * those whose key contains a filter taken from the path, ignoring case. Both endpoints go through
 * envinfos, which walks System.getProperties and hands each usable entry to writeResponse.
 * writeResponse applies the filter and writes the entry as the key, an arrow, the value, a CRLF
 * and a literal "<br>".
 */
package com.syrotro.ecp.framework.controller;

import com.syrotro.ecp.framework.rest.DynamicService;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DynamicService
public class EnvInfoController {

    @GetMapping(value="/actuator/envinfo")
    public void envinfo(HttpServletResponse response){
        // A null filter makes writeResponse emit every property.
        envinfos(response,null);
    }
    
    /**
     * The {filter:.+} pattern lets the variable take everything after the last slash, so a dotted
     * filter such as java.version reaches the method whole.
     */
    @GetMapping(value="/actuator/envinfo/{filter:.+}")
    public void envinfos(HttpServletResponse response,@PathVariable String filter){
        response.setContentType("text/plain");
        response.setCharacterEncoding("UTF-8");
        Properties props=System.getProperties(); // 获得系统属性 
        Iterator<Map.Entry<Object, Object>> iterator=props.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Object, Object> entry=iterator.next();
            Object key=entry.getKey();
            // Entries with a null key are skipped, and a null value is written as an empty string.
            if(null==key){
                continue;
            }
            String keyStr=key.toString();
            Object value=entry.getValue();
            if(null==value){
                value="";
            }
            // Keys that are blank after trimming are not written at all.
            if(keyStr.trim().length()>0){
                writeResponse(response, filter, key.toString(), value.toString());
            }
        }
    }

    private void writeResponse(HttpServletResponse response, String filter, String key, String value) {
        // Any error while writing is swallowed, so a failed write for one entry does not stop the
        // loop from trying the next.
        try {
            // A null or blank filter matches everything; otherwise the key must contain the filter
            // ignoring case, e.g. filter "JAVA" matches "java.home".
            if(filter==null||filter.trim().length()==0){
                response.getWriter().write(key);
                response.getWriter().write(" --->>>  ");
                response.getWriter().write(value);
                response.getWriter().write("\r\n");
                response.getWriter().write("<br>");
            }else{
                if(key.toLowerCase().contains(filter.toLowerCase())){
                    response.getWriter().write(key);
                    response.getWriter().write(" --->>>  ");
                    response.getWriter().write(value);
                    response.getWriter().write("\r\n");
                    response.getWriter().write("<br>");
                }
            }
        } catch (Throwable t) {
        }
    }
}

/*
 * Exposes diagnostic HTTP endpoints under /actuator that read state held in static collections of
 * EntityMonitorConst and in EnvKeyCacheUtil, and in two cases change that state. Most responses
 * are string lists whose first lines describe the node: "total:N" where a count applies, then
 * "IP:" with the host address, so results from several servers can be told apart. refreshEntity
 * asks the Hibernate session factory to reload one class mapping. setEntityLoadFlag toggles the
 * load flag and can clear the set that getAllEntityLoad reports. Two endpoints render the env-key
 * map as nginx configuration text.
 */
package com.syrotro.ecp.core.service.dataaccess.ctrl;

import com.syrotro.ecp.core.service.dataaccess.actuator.EntityMonitorConst;
import com.syrotro.ecp.core.service.dataaccess.impl.ECPSessionFactory;
import com.syrotro.ecp.core.service.env.EnvKeyCacheUtil;
import com.syrotro.ecp.framework.rest.DynamicService;
import com.syrotro.ecp.framework.util.IPUtil;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DynamicService
public class EntityMonitorController {


    @RequestMapping("/actuator/getRefreshErrorEntity")
    public List<String> getRefreshErrorEntity(){
        List<String> resultList = new ArrayList<>();
        // The count is the number of map entries, so with three failed loads the response is
        // "total:3", the IP line, then the three keys.
        resultList.add("total:" + EntityMonitorConst.ERROR_HBM_LOAD_MAP.size());
        resultList.add("IP:" + IPUtil.getHostIP());
        for(String key : EntityMonitorConst.ERROR_HBM_LOAD_MAP.keySet()) {
            resultList.add(key);
        }
        return resultList;
    }

    @RequestMapping("/actuator/getInitErrorEntity")
    public List<String> getInitErrorEntity(){
        List<String> resultList = new ArrayList<>();
        resultList.add("total:" + EntityMonitorConst.ERROR_HBM_INIT_MAP.size());
        resultList.add("IP:" + IPUtil.getHostIP());
        for(String key : EntityMonitorConst.ERROR_HBM_INIT_MAP.keySet()) {
            // For key Foo mapped to value v the line is "Foo#####v", with five '#' between key and
            // value.
            resultList.add(key + "#####" + EntityMonitorConst.ERROR_HBM_INIT_MAP.get(key));
        }
        return resultList;
    }
    //提供获取所有实体的服务
    @RequestMapping(value="/actuator/getAllEntity")
    public List<String> getAllEntity(){
        List<String> resultList = new ArrayList<>();
        resultList.add("total:" + EntityMonitorConst.ENTITY_PERSISTER_LIST.size());
        resultList.add("IP:" + IPUtil.getHostIP());
        resultList.addAll(EntityMonitorConst.ENTITY_PERSISTER_LIST);
        return resultList;
    }

    //获取指定实体是否存在的服务
    @RequestMapping(value="/actuator/getEntity")
    public List<String> getEntity(@RequestParam(value = "entityname", required = true) String entityname){

        List<String> resultList = new ArrayList<>();
        resultList.add("IP:" + IPUtil.getHostIP());
        boolean isExist = false;
        // The match ignores case, so "user" finds a persister named "User"; the answer after the
        // IP line is the string "true" or "false".
        for(String key : EntityMonitorConst.ENTITY_PERSISTER_LIST) {
            if(key.equalsIgnoreCase(entityname)) {
                isExist = true;
                break;
            }
        }
        if(isExist) {
            resultList.add("true");
        } else {
            resultList.add("false");
        }
        return resultList;
    }

    //刷新指定实体的服务
    @RequestMapping(value="/actuator/refreshEntity")
    public List<String> refreshEntity(@RequestParam(value = "entityname", required = true) String entityname){

        List<String> resultList = new ArrayList<>();
        resultList.add("IP:" + IPUtil.getHostIP());
        boolean isExist = false;
        for(String key : EntityMonitorConst.ENTITY_PERSISTER_LIST) {
            if(key.equalsIgnoreCase(entityname)) {
                isExist = true;
                break;
            }
        }
        // The reload runs only when no persister name matches; when one matches, the response
        // holds just the IP line, with neither "ok" nor an error.
        if(!isExist) {
            Class<?> clz = null;
            try {
                // A name that ClassUtil cannot resolve ends in the catch below with "error:" plus
                // the exception message; the reload casts the template from DBUtil to
                // ECPSessionFactory.
                clz = ClassUtil.getClass(entityname);
                ((ECPSessionFactory)DBUtil.getHibernateTemplate()).refreshHBM(clz);
                resultList.add("ok");
            } catch (ClassNotFoundException e) {
                resultList.add("error:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return resultList;
    }

    //设置实体名加载标记
    @RequestMapping(value="/actuator/setEntityLoadFlag")
    public List<String> setHEntityLoadFlag(@RequestParam(value = "flag", required = true) String flag){

        List<String> resultList = new ArrayList<>();
        resultList.add("IP:" + IPUtil.getHostIP());
        // Only "false", in any letter case, turns the flag off and also empties the recorded
        // names, so getAllEntityLoad then shows only the IP line; any other value turns the flag
        // on without clearing.
        if("false".equalsIgnoreCase(flag)) {
            EntityMonitorConst.ENTITYNAME_LOAD_SET.clear();
            EntityMonitorConst.setHibernateEntitynameLoadFlag("false");
            resultList.add("current state: false");
        } else {
            EntityMonitorConst.setHibernateEntitynameLoadFlag("true");
            resultList.add("current state: true");
        }
        return resultList;
    }

    /*
     *获取所有已加载的实体名
     */
    @RequestMapping(value="/actuator/getAllEntityLoad")
    public List<String> getAllEntityLoad(){
        List<String> resultList = new ArrayList<>();
        resultList.add("IP:" + IPUtil.getHostIP());
        resultList.addAll(EntityMonitorConst.ENTITYNAME_LOAD_SET);
        return resultList;
    }

    /*
     * 把所有的grm和part的对应关系的nginx的配置输出
     */
    @RequestMapping(value="/actuator/getAllNginx")
    public String getAllNginx(){
        StringBuilder sb = new StringBuilder();
        Map<String, String> maps = EnvKeyCacheUtil.getAllEnvKey();
        for(String key : maps.keySet()) {
            // For key K mapped to host H the entry is "~^K(.*)" H:8080; followed by the #####
            // separator, one entry per env key in map iteration order.
            sb.append("\"~^" + key +  "(.*)\" " + maps.get(key) + ":8080;");
            sb.append("#####");
        }
        return sb.toString();
    }

    /*
     * 把所有的grm和part的对应关系的nginx的出配置
     */
    @RequestMapping(value="/actuator/getAllNginxLocation")
    public String getAllNginxLocation(){
        StringBuilder sb = new StringBuilder();
        Map<String, String> maps = EnvKeyCacheUtil.getAllEnvKey();
        for(String key : maps.keySet()) {
            // Each env key yields one location block, with "</br>" between lines so the text shows
            // line by line in a browser; the X-Server header and proxy_pass both point at the
            // mapped host on port 8080, and the rewrite line is the same for every key.
            sb.append("location ~ ^/grm" + key + "([A-Za-z\\.\\-]+?)?/(.*)$ {");
            sb.append("</br>");
            sb.append("    rewrite ^/grm/(necp|dap|gris|jt|ecs|ecp)/mapp/([A-Za-z\\.\\-]+?)/(.*)$  /$1/mapp/$2/$3 break;");
            sb.append("</br>");
            sb.append("    add_header X-Server " + maps.get(key) +  ":8080;");
            sb.append("</br>");
            sb.append("    proxy_pass http://" + maps.get(key) + ":8080;");
            sb.append("</br>");
            sb.append("}");
            sb.append("</br>");
        }
        return sb.toString();
    }

}

/*
 * Exposes GET endpoints under /actuator/test and hands each request to ActuatorMetricsServiceImpl,
 * except /dl, which goes to ActuatorClientUtil. Handlers that return a value have it serialized as
 * the body, while void handlers write straight into the response. Literal paths such as /cache,
 * /dl and /rest are matched ahead of the /{type} patterns. So GET /actuator/test/cache reaches
 * getCacheCostByKey, while /actuator/test/cache/k/c reaches writeInfo.
 */
package com.syrotro.ecp.actuator.controller;

import com.syrotro.ecp.actuator.model.ActuatorMetricsVO;
import com.syrotro.ecp.actuator.model.ActuatorServiceTO;
import com.syrotro.ecp.actuator.service.impl.ActuatorMetricsServiceImpl;
import com.syrotro.ecp.actuator.util.ActuatorClientUtil;
import com.syrotro.ecp.framework.rest.DynamicService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@DynamicService
@RequestMapping("/actuator/test")
public class ActuatorMetricsController {

    @Autowired
    private ActuatorMetricsServiceImpl metricsHandler;

    /**
     * The .+ regex lets the variable keep its dots, so a key like a.b.c arrives whole.
     */
    @GetMapping(value = "/env/value/{properties:.+}")
    public Map<String, String> getValue(@PathVariable String properties) {
        return this.metricsHandler.getValue(properties);
    }

    @GetMapping(value = "/cache")
    public ActuatorMetricsVO getCacheCostByKey(@RequestParam String cacheKey, @RequestParam String cacheName) {
        return this.metricsHandler.getCacheCostByKey(cacheKey, cacheName);
    }

    @GetMapping(value = "/dl")
    public void downloadFile(@RequestParam String appName, @RequestParam String address,
                             HttpServletRequest request, HttpServletResponse response) {
        ActuatorClientUtil.downloadFile(appName, address, request, response);
    }

    /**
     * The path variables type, property and cacheName, plus any query parameters, are bound by
     * name onto the matching ActuatorServiceTO fields.
     */
    @GetMapping(value = {"/{type:.+}", "/{type:.+}/{property:.+}", "/{type:.+}/{property:.+}/{cacheName:.+}"})
    public void writeInfo(ActuatorServiceTO params, HttpServletRequest request, HttpServletResponse response) {
        this.metricsHandler.writeInfo(params, request, response);
    }

    /**
     * Shares writeInfo with the route above, but this route has no path variables, so only query
     * parameters fill params.
     */
    @GetMapping(value = "/rest")
    public void writeRestInfo(ActuatorServiceTO params, HttpServletRequest request, HttpServletResponse response) {
        this.metricsHandler.writeInfo(params, request, response);
    }

}

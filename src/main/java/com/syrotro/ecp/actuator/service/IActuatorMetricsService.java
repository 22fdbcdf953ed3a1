/*
 * Declares the operations behind ActuatorMetricsController: property lookup, cache timing and
 * writing test output into the response. It also declares preReq, which ActuatorReqTask calls once
 * per task to produce one result.
 */
package com.syrotro.ecp.actuator.service;

import com.syrotro.ecp.actuator.model.ActuatorMetricsVO;
import com.syrotro.ecp.actuator.model.ActuatorServiceTO;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IActuatorMetricsService {

    ActuatorMetricsVO getCacheCostByKey(String cacheKey, String cacheName);

    void writeInfo(ActuatorServiceTO params, HttpServletRequest request, HttpServletResponse response);

    Map<String, String> getValue(String property);

    ActuatorMetricsVO preReq(ActuatorServiceTO params);
}

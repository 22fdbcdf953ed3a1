/*
 * Serves the Prometheus scrape endpoint. The first request sets up DefaultExports, and each
 * request then writes the metric family samples from the shared collector registry to the response
 * in text format 0.0.4.
 */
package com.syrotro.ecp.core.actuator.service;

import com.syrotro.ecp.core.actuator.prometheus.DefaultExports;
import com.syrotro.ecp.core.actuator.prometheus.RegistryHolder;

import io.prometheus.client.exporter.common.TextFormat;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PrometheusController {

    @GetMapping("/actuator/prometheus")
    public void prometheus(HttpServletResponse response) throws Throwable {
        if (!DefaultExports.isInitialized()) {
            DefaultExports.initialize();
        }
        TextFormat.write004(response.getWriter(), RegistryHolder.getCollectorRegistry().metricFamilySamples());
    }
}

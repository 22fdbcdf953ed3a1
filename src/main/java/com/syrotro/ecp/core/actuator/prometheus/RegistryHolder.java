package com.syrotro.ecp.core.actuator.prometheus;

import io.prometheus.client.CollectorRegistry;

/**
 * The Prometheus registry that /actuator/prometheus writes out: the process-wide default registry.
 */
public class RegistryHolder {

	private RegistryHolder() {
	}

	public static CollectorRegistry getCollectorRegistry() {
		return CollectorRegistry.defaultRegistry;
	}
}

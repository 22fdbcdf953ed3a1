/*
 * Registers the JVM metric collectors on the registry from RegistryHolder at most once per loaded
 * class. Both methods synchronize on the class, so concurrent initialize calls cannot register the
 * set twice.
 */
package com.syrotro.ecp.core.actuator.prometheus;

import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.hotspot.BufferPoolsExports;
import io.prometheus.client.hotspot.ClassLoadingExports;
import io.prometheus.client.hotspot.GarbageCollectorExports;
import io.prometheus.client.hotspot.MemoryPoolsExports;
import io.prometheus.client.hotspot.StandardExports;
import io.prometheus.client.hotspot.ThreadExports;
import io.prometheus.client.hotspot.VersionInfoExports;

/**
 * Registers the JVM collectors (process, memory pools, buffer pools, GC, threads, class loading,
 * version) of simpleclient_hotspot on RegistryHolder's registry, once.
 */
public class DefaultExports {

	/**
	 * Guarded by the class lock; it becomes true only after all seven collectors have registered.
	 */
	private static boolean initialized = false;

	private DefaultExports() {
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static synchronized void initialize() {
		if (initialized) {
			return;
		}
		CollectorRegistry registry = RegistryHolder.getCollectorRegistry();
		new StandardExports().register(registry);
		new MemoryPoolsExports().register(registry);
		new BufferPoolsExports().register(registry);
		new GarbageCollectorExports().register(registry);
		new ThreadExports().register(registry);
		new ClassLoadingExports().register(registry);
		new VersionInfoExports().register(registry);
		// Set last: if a register call throws, the flag stays false, and a later call starts again
		// from the first collector.
		initialized = true;
	}
}

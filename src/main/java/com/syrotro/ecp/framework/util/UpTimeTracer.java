/*
 * Measures wall-clock milliseconds for a named start-up step. Each begin method stores the current
 * time, and the matching end method logs now minus that start at INFO.
 */
package com.syrotro.ecp.framework.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times a start-up step and its sub-steps, and logs each duration.
 */
public class UpTimeTracer {
	private static final Logger LOGGER = LoggerFactory.getLogger(UpTimeTracer.class);

	private final String name;
	private final String event;
	private long totalStart;
	/**
	 * Only one sub-step start is kept, so sub-steps must not overlap. Calling endSubEvent before
	 * any beginSubEvent logs the time since 0 rather than a step's length.
	 */
	private long subStart;

	public UpTimeTracer(String name, String event) {
		this.name = name;
		this.event = event;
	}

	public void begintTotalEvent() {
		totalStart = System.currentTimeMillis();
	}

	public void beginSubEvent() {
		subStart = System.currentTimeMillis();
	}

	public void endSubEvent(String subEvent) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(name + "." + event + " [" + subEvent + "] took " + (System.currentTimeMillis() - subStart) + " ms");
		}
	}

	public void endTotalEvent() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(name + "." + event + " took " + (System.currentTimeMillis() - totalStart) + " ms");
		}
	}
}

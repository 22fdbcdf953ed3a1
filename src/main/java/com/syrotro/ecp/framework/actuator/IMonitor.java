package com.syrotro.ecp.framework.actuator;

/**
 * Receives the trace of each handled request.
 */
public interface IMonitor {
	void process(TraceModel model);
}

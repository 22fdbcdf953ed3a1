/*
 * Wraps one TraceModel in a Spring ApplicationEvent; the source is whatever object publishes the
 * event.
 */
package com.syrotro.ecp.framework.actuator;

import org.springframework.context.ApplicationEvent;

/**
 * Published for each handled request, carrying its trace.
 */
public class TraceModelEvent extends ApplicationEvent {
	private static final long serialVersionUID = 1L;

	private final TraceModel traceModel;

	public TraceModelEvent(Object source, TraceModel traceModel) {
		super(source);
		this.traceModel = traceModel;
	}

	public TraceModel getTraceModel() {
		return traceModel;
	}
}

package com.syrotro.ecp.service.executor;

/**
 * A service message with a priority (0 unless set).
 */
public class DefaultServiceMessage implements ServiceMessage {

	private static final long serialVersionUID = 1L;

	private int priority;

	@Override
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}

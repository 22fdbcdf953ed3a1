package com.syrotro.ecp.core.mapp.factories;

/**
 * A request the proxy cannot forward for its method or the target's answer; carries the Allow header
 * value to send back.
 */
public class MethodNotAllowedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String allowedMethods;

	public MethodNotAllowedException(String message, String allowedMethods) {
		super(message);
		this.allowedMethods = allowedMethods;
	}

	public String getAllowedMethods() {
		return allowedMethods;
	}
}

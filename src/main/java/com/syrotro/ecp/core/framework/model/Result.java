/*
 * Mutable holder for an operation's outcome: a result object, extra data, a Throwable and a
 * message. Every field starts null and nothing ties them together, so callers choose which ones to
 * fill.
 */
package com.syrotro.ecp.core.framework.model;

public class Result {
	private Object result;
	private Object data;
	private Throwable exception;
	private String message;
	
	public Object getResult() {
		return this.result;
	}
	
	public void setResult(Object newresult) {
		this.result = newresult;
	}
	
	public Object getData() {
		return this.data;
	}
	
	public void setData(Object newdata) {
		this.data = newdata;
	}
	
	public Throwable getException() {
		return this.exception;
	}
	
	public void setException(Throwable newexception) {
		this.exception = newexception;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String newMessage) {
		this.message = newMessage;
	}
	
	
}

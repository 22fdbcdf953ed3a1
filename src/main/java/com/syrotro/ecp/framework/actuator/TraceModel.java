/*
 * A serializable bean holding the trace of one request: every getter and setter only reads or
 * writes its own field, with no checks or derived values. It is filled through its setters and
 * then handed on whole, either to IMonitor.process or inside a TraceModelEvent.
 */
package com.syrotro.ecp.framework.actuator;

import java.io.Serializable;

/**
 * The trace of one handled request: what was called, how long it took (ns), and the call chain.
 */
public class TraceModel implements Serializable {
	/**
	 * With the UID fixed at 1, Java serialization still reads copies written before fields were
	 * added or removed: new fields take their defaults and dropped ones are skipped.
	 */
	private static final long serialVersionUID = 1L;

	private String restApi;
	private String className;
	private String methodName;
	private String parameter;
	private long timeConsuming;
	private long createTimeNs;
	private long createTime;
	private String error;
	/**
	 * Named like TraceHolder's getId, getPid and getTid: this span, its parent span and the trace
	 * id shared along the whole call chain.
	 */
	private String id;
	/**
	 * TraceHolder.setPid leaves its pid null when the caller sent no trice_pid header, so a null
	 * here can mark the first span of a chain.
	 */
	private String pid;
	private String tid;
	private String token;
	private String userName;
	/**
	 * The source fields are Strings, the same type TraceHolder's getSourceVip, getSourceIp and
	 * getSourcePort return; TraceHolder URL-decodes only the vip.
	 */
	private String sourceVip;
	private String sourceIp;
	private String sourcePort;
	private String targetVip;
	private String targetIp;
	/**
	 * Unlike sourcePort, this port is an int, so an unset target port reads as 0 rather than null.
	 */
	private int targetPort;
	private String registerUrl;
	private String clientIP;

	public String getRestApi() {
		return restApi;
	}

	public void setRestApi(String restApi) {
		this.restApi = restApi;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public long getTimeConsuming() {
		return timeConsuming;
	}

	public void setTimeConsuming(long timeConsuming) {
		this.timeConsuming = timeConsuming;
	}

	public long getCreateTimeNs() {
		return createTimeNs;
	}

	public void setCreateTimeNs(long createTimeNs) {
		this.createTimeNs = createTimeNs;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSourceVip() {
		return sourceVip;
	}

	public void setSourceVip(String sourceVip) {
		this.sourceVip = sourceVip;
	}

	public String getSourceIp() {
		return sourceIp;
	}

	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}

	public String getSourcePort() {
		return sourcePort;
	}

	public void setSourcePort(String sourcePort) {
		this.sourcePort = sourcePort;
	}

	public String getTargetVip() {
		return targetVip;
	}

	public void setTargetVip(String targetVip) {
		this.targetVip = targetVip;
	}

	public String getTargetIp() {
		return targetIp;
	}

	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}

	public int getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(int targetPort) {
		this.targetPort = targetPort;
	}

	public String getRegisterUrl() {
		return registerUrl;
	}

	public void setRegisterUrl(String registerUrl) {
		this.registerUrl = registerUrl;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
}

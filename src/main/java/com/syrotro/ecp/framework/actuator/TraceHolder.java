package com.syrotro.ecp.framework.actuator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * The call chain of the request thread. A service call passes on the trace id (trice_tid), its
 * own span id as the callee's parent (trice_pid), the user and the caller's address in headers;
 * setPid reads them from the incoming request.
 */
public enum TraceHolder {
	INSTANCE;

	private static final String NULL = "null";

	private final ThreadLocal<String[]> trace = new ThreadLocal<String[]>();

	// indexes into the thread's trace: id, pid, tid, username, mappVip, mappIp, mappPort
	private static final int ID = 0, PID = 1, TID = 2, USERNAME = 3, MAPP_VIP = 4, MAPP_IP = 5, MAPP_PORT = 6;

	private String[] current() {
		String[] values = trace.get();
		if (values == null) {
			values = new String[7];
			values[ID] = newId();
			values[TID] = newId();
			trace.set(values);
		}
		return values;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Starts this thread's span from the caller's trace headers. */
	public void setPid(HttpServletRequest request) {
		String[] values = new String[7];
		values[ID] = newId();
		values[PID] = header(request, "trice_pid");
		String tid = header(request, "trice_tid");
		values[TID] = tid == null ? newId() : tid;
		values[USERNAME] = header(request, "trice_userName");
		values[MAPP_VIP] = decode(header(request, "mappVip"));
		values[MAPP_IP] = header(request, "mappIp");
		values[MAPP_PORT] = header(request, "mappPort");
		trace.set(values);
	}

	public void clearPid() {
		trace.remove();
	}

	public String getId() {
		return current()[ID];
	}

	public String getPid() {
		return current()[PID];
	}

	public String getTid() {
		return current()[TID];
	}

	public String getUsername() {
		return current()[USERNAME];
	}

	public String getMappVIP() {
		return current()[MAPP_VIP];
	}

	public String getMappIP() {
		return current()[MAPP_IP];
	}

	public String getMappPort() {
		return current()[MAPP_PORT];
	}

	public String getSourceVip(HttpServletRequest request) {
		return decode(header(request, "trice_sourceVip"));
	}

	public String getSourceIp(HttpServletRequest request) {
		return header(request, "trice_sourceIp");
	}

	public String getSourcePort(HttpServletRequest request) {
		return header(request, "trice_soucePort");
	}

	public String getRegisterUrl(HttpServletRequest request) {
		return decode(header(request, "trice_registerUrl"));
	}

	/** The header's value; a missing one or the text "null" a caller sends for none is null. */
	private static String header(HttpServletRequest request, String name) {
		String value = request.getHeader(name);
		return value == null || value.isEmpty() || NULL.equals(value) ? null : value;
	}

	private static String decode(String value) {
		try {
			return value == null ? null : URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}

package com.syrotro.ecp.service.log;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the current thread's log context (the user a log line belongs to). Getters give null when
 * no context is set.
 */
public enum LogContextHolder {

	INSTANCE;

	private final ThreadLocal<ILogContext> holder = new ThreadLocal<ILogContext>();

	public void setLogContext(ILogContext logContext) {
		holder.set(logContext);
	}

	public void clearLogContext() {
		holder.remove();
	}

	public String getIp() {
		ILogContext context = holder.get();
		return context == null ? null : context.getIp();
	}

	public String getUserName() {
		ILogContext context = holder.get();
		return context == null ? null : context.getUserName();
	}

	public String getOrgName() {
		ILogContext context = holder.get();
		return context == null ? null : context.getOrgName();
	}

	public String getLoginOrgName() {
		ILogContext context = holder.get();
		return context == null ? null : context.getLoginOrgName();
	}

	/**
	 * The user data a log line is written for.
	 */
	public interface ILogContext {

		String getUserId();

		String getUserName();

		String getOrgName();

		String getLoginOrgName();

		String getIp();

		Locale getLocale();

		String getLocaleStr();

		TimeZone getTimeZone();

		String getUniqueKey();
	}
}

/*
 * Keeps one login context per thread behind a single shared holder, with accessors that tolerate a
 * missing context. Setting a context also passes its tenant id to TokenHolder. On pooled threads,
 * each set should be followed by a clear, or the next task on that thread reads the earlier
 * context.
 */
package com.syrotro.ecp.core.web.login;

import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.framework.token.TokenHolder;

import java.util.Locale;
import java.util.TimeZone;

public final class LoginContextHolder {

	/**
	 * Each thread sees only its own value, and get returns null until set is called on that
	 * thread.
	 */
	private final ThreadLocal<ILoginContext> loginContainer = new ThreadLocal<ILoginContext>();
	/**
	 * The private constructor keeps this the only instance.
	 */
	public static final LoginContextHolder INSTANCE = new LoginContextHolder();

	private LoginContextHolder() {
	}

	public ILoginContext getLoginContext() {
		return loginContainer.get();
	}

	public void setLoginContext(ILoginContext logContext) {
		loginContainer.set(logContext);
		// A null argument still empties the slot above, then throws NullPointerException here.
		TokenHolder.INSTANCE.setTenantId(logContext.getTenantId());
	}

	public void clearLoginContext() {
		// The tenant id given to TokenHolder in setLoginContext is left as it was.
		loginContainer.remove();
	}

	/**
	 * IP
	 * 
	 * @return
	 */
	public String getIp() {
		return loginContainer.get() == null ? null : loginContainer.get()
				.getIp();
	}

	/**
	 * 用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return loginContainer.get() == null ? null : loginContainer.get()
				.getUserName();
	}

	/**
	 * 用户ID
	 * 
	 * @return
	 */
	public String getUserId() {
		return loginContainer.get() == null ? null : loginContainer.get()
				.getUserId();
	}

	/**
	 * 登陆机构ID
	 * 
	 * @return
	 */
	public String getLoginOrgId() {
		return loginContainer.get() == null ? null : loginContainer.get()
				.getLoginOrgId();
	}

	/**
	 * 登陆机构名称
	 * 
	 * @return
	 */
	public String getLoginOrgName() {
		return loginContainer.get() == null ? null : loginContainer.get()
				.getLoginOrgName();
	}

	/**
	 * 区域信息
	 * 
	 * @return
	 */
	public Locale getLocale() {
		// With no context, this returns simplified Chinese, while the string getters return null.
		return loginContainer.get() == null ? Locale.SIMPLIFIED_CHINESE
				: loginContainer.get().getLocale();
	}

	/**
	 * 时区
	 * 
	 * @return
	 */
	public TimeZone getTimeZone() {
		// With no context, this returns the JVM default time zone.
		return loginContainer.get() == null ? TimeZone.getDefault()
				: loginContainer.get().getTimeZone();
	}

	/**
	 * 唯一标识
	 * 
	 * @return
	 */
	public String getUniqueKey() {
		return loginContainer.get() == null ? null : loginContainer.get()
				.getUniqueKey();
	}

	public interface ILogContext {

		/**
		 * IP
		 * 
		 * @return
		 */
		String getIp();

		/**
		 * 用户ID
		 * 
		 * @return
		 */
		String getUserId();

		/**
		 * 用户名
		 * 
		 * @return
		 */
		String getUserName();

		/**
		 * 登陆机构名称
		 * 
		 * @return
		 */
		String getLoginOrgName();

		/**
		 * 当前机构名称
		 * 
		 * @return
		 */
		String getOrgName();

		/**
		 * 区域信息
		 * 
		 * @return
		 */
		Locale getLocale();

		/**
		 * 唯一标识
		 * 
		 * @return
		 */
		String getUniqueKey();

		/**
		 * 时区
		 * 
		 * @return
		 */
		TimeZone getTimeZone();

	}
}

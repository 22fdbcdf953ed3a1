package com.syrotro.ecp.mapp.common.service.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.tool.DataContextUtil;
import com.syrotro.ecp.core.web.login.LoginContextHolder;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.date.EcpDate;
import com.syrotro.ecp.service.log.LogContextHolder;
import com.syrotro.ecp.service.tool.StringUtil;

/**
 * The store of login contexts, kept in the cache service: by token ("LOGIN_CONTEXT") and by user
 * name ("LOGIN_USERCONTEXT"), beside the data contexts of the data-context service.
 * Subclassed by the login module (com.syrotro.ecp.mapp.login.util.LoginContextUtil).
 */
public class LoginContextUtil {

	private static final String CACHE_CLASSID = "LOGIN";

	private static final String CACHE_TYPE_TOKEN = "CONTEXT";

	private static final String CACHE_TYPE_USER = "USERCONTEXT";

	/** Seconds a login context lives without use; "server.session.timeout", 1800 by default. */
	private static final String SESSION_TIMEOUT = "server.session.timeout";

	protected LoginContextUtil() {
	}

	@SuppressWarnings("unchecked")
	private static ICache<String, ILoginContext> getTokenCache() {
		return EcpService.getCacheService(CACHE_CLASSID, CACHE_TYPE_TOKEN);
	}

	@SuppressWarnings("unchecked")
	private static ICache<String, ILoginContext> getUserCache() {
		return EcpService.getCacheService(CACHE_CLASSID, CACHE_TYPE_USER);
	}

	/** The login context of the current request: the thread's one, else the one stored for its token. */
	public static ILoginContext getLoginContext() {
		ILoginContext loginContext = LoginContextHolder.INSTANCE.getLoginContext();
		if (loginContext != null) {
			return loginContext;
		}
		String token = TokenHolder.INSTANCE.getToken();
		if (StringUtil.isEmptyString(token)) {
			return null;
		}
		return getLoginContextByTokenFromCahce(token);
	}

	/** The login context stored for the token, else the one of the data context saved for it. */
	public static ILoginContext getLoginContextByToken(String token) {
		if (StringUtil.isEmptyString(token)) {
			return null;
		}
		ILoginContext loginContext = getLoginContextByTokenFromCahce(token);
		if (loginContext == null) {
			IEcpDataContext dataContext = DataContextUtil.getEcpDataContextService().findDataContext(token);
			if (dataContext != null) {
				loginContext = dataContext.getLoginContext();
			}
		}
		return loginContext;
	}

	/** The login context stored for the token, or null. */
	public static ILoginContext getLoginContextByTokenFromCahce(String token) {
		if (StringUtil.isEmptyString(token)) {
			return null;
		}
		return getTokenCache().get(token);
	}

	/** The user data a log line is written for, read from the login context. */
	public static LogContextHolder.ILogContext getLogContext(final ILoginContext loginContext) {
		if (loginContext == null) {
			return null;
		}
		return new LogContextHolder.ILogContext() {
			@Override
			public String getUserId() {
				return loginContext.getUserId();
			}

			@Override
			public String getUserName() {
				return loginContext.getUserName();
			}

			@Override
			public String getOrgName() {
				return loginContext.getLoginOrgName();
			}

			@Override
			public String getLoginOrgName() {
				return loginContext.getLoginOrgName();
			}

			@Override
			public String getIp() {
				return loginContext.getIp();
			}

			@Override
			public Locale getLocale() {
				return loginContext.getLocale();
			}

			@Override
			public String getLocaleStr() {
				return loginContext.getLocaleStr();
			}

			@Override
			public TimeZone getTimeZone() {
				return loginContext.getTimeZone();
			}

			@Override
			public String getUniqueKey() {
				return loginContext.getUniqueKey();
			}
		};
	}

	/**
	 * True when there is no context, or its login date (refreshed while the user works) is older than
	 * the session timeout.
	 */
	public static Boolean isTimeOut(ILoginContext loginContext) {
		if (loginContext == null) {
			return Boolean.TRUE;
		}
		EcpDate loginDate = loginContext.getLoginDate();
		if (loginDate == null) {
			return Boolean.TRUE;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(loginDate.getYear(), loginDate.getMonth() - 1, loginDate.getDay(), loginDate.getHour(),
				loginDate.getMinute(), loginDate.getSecond());
		long timeout = Long.parseLong(ServerProps.getProperty(SESSION_TIMEOUT, "1800")) * 1000L;
		return Boolean.valueOf(System.currentTimeMillis() - calendar.getTimeInMillis() > timeout);
	}

	public static void pushLoginContext(String token, ILoginContext loginContext) {
		getTokenCache().put(token, loginContext);
	}

	public static void pushLoginUserContext(String userName, ILoginContext loginContext) {
		getUserCache().put(userName, loginContext);
	}

	/** Removes the context stored for the token, and the data context saved for it. */
	public static void removeLoginContext(String token) {
		if (StringUtil.isEmptyString(token)) {
			return;
		}
		getTokenCache().remove(token);
		DataContextUtil.getEcpDataContextService().clearDataContext(token);
	}

	public static void removeLoginUserContext(String userName) {
		if (StringUtil.isEmptyString(userName)) {
			return;
		}
		getUserCache().remove(userName);
	}

	/** A data context carrying the login context and a business context made from it. */
	public static IEcpDataContext createEcpDataContext(ILoginContext loginContext) {
		return DataContextUtil.createDataContext(loginContext, DataContextUtil.createBusinessContext(loginContext));
	}

	/** Saves the data context for the token in the data-context service. */
	public static void saveEcpDataContext(String token, IEcpDataContext dataContext) {
		DataContextUtil.getEcpDataContextService().saveDataContext(token, dataContext);
	}
}

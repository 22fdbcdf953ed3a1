/*
 * Logs method arguments at a chosen level and turns exceptions into EcpRuntimeException.
 * handleException finds a logging method on EcpLogImpl by reflection for the level. It writes one
 * line per map entry with the arguments as JSON, then the exception, and returns the exception for
 * the caller to throw. An existing EcpRuntimeException is returned as it is without logging, and
 * any other exception is logged and wrapped. handleLog takes the same path with no exception, so
 * it only logs.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.JSONUtil;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public final class ExpExceptionHandler {
	
	private ExpExceptionHandler() {
		
	}
	
	private static IEcpLog logger = EcpLogFactory.getLog(ExpExceptionHandler.class);

	/**
	 * debug级别日志
	 */
	public static final int DEBUG = 0;

	/**
	 * trace级别日志
	 */
	public static final int TRACE = 1;

	/**
	 * info级别日志
	 */
	public static final int INFO = 2;

	/**
	 * warn级别日志
	 */
	public static final int WARN = 3;

	/**
	 * error级别日志
	 */
	public static final int ERROR = 4;

	/**
	 * fatal级别日志
	 */
	public static final int FATAL = 5;

	/**
	 * 默认error级别
	 * 
	 * @param log
	 * @param methodMap
	 * @param e
	 * @return
	 */
	public static EcpRuntimeException handleException(IEcpLog log,
			Map<String, Object[]> methodMap, Exception e) {
		// Uses the ERROR level.
		return handleException(log, methodMap, e, ERROR);
	}

	/**
	 *
	 * @param log
	 * @param methodMap
	 * @param logLevel
	 */
	public static void handleLog(IEcpLog log,
			Map<String, Object[]> methodMap, int logLevel) {
		// A null exception makes handleException log only; it then returns null, which is
		// discarded here.
		handleException(log, methodMap, null, logLevel);
	}

	/**
	 * 
	 * @param log 当前代码所在类的log
	 * @param methodMap 当前方法参数
	 * @param e 异常
	 * @param logLevel 设置log输出级别
	 * @return
	 */
	public static EcpRuntimeException handleException(IEcpLog log,
			Map<String, Object[]> methodMap, Exception e, int logLevel) {
		Method method = null;
		// If the reflective lookup fails, method is null and log() writes nothing.
		method = invokeLog(logLevel);
		EcpRuntimeException ext = null;
		try {
			if (e == null) {
				// 如果异常为空，则打印日志
				log(log, methodMap, method, null);
			} else {
				if (e instanceof EcpRuntimeException) {
					// A framework exception is returned unchanged and not logged again.
					ext = (EcpRuntimeException) e;
				} else {
					log(log, methodMap, method, e);
					// Wrapped with an empty message and e as the cause.
					ext = new EcpRuntimeException("", e);
				}
			}
		} catch (Exception ex) {
			logger.error(e);
			// If the logging path fails here, the exception is still wrapped and returned.
			ext = new EcpRuntimeException("", e);
		}
		return ext;
	}

	/**
	 * 
	 * @param log
	 * @param methodMap
	 * @param method
	 * @param ext
	 */
	private static void log(IEcpLog log,
			Map<String, Object[]> methodMap, Method method, Exception ext) {
		if (method != null) {
			try {
				// Each entry becomes one line, the key, a colon, then each non-null argument's
				// JSON followed by ";"; an entry with a null or empty array logs just "key:".
				Iterator<String> it = methodMap.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next().toString();
					Object[] value = methodMap.get(key);
					StringBuffer sb = null;
					if (value != null && value.length > 0) {
						sb = new StringBuffer();
						for (Object o : value) {
							if (o != null) {
								sb.append(JSONUtil.toJsonString(o)).append(";");
							}
						}
					}
					// Invoked on the given log, so log must be an instance of the class the method
					// was found on; any failure is caught below and reported on this class's own
					// logger.
					method.invoke(log, key + ":" + (sb == null ? "" : sb.toString()));
				}
				// The exception is logged after all argument lines, as a separate entry; in the
				// log-only case null is passed.
				method.invoke(log, ext);
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	/**
	 * 
	 * @param logLevel
	 * @return
	 */
	private static Method invokeLog(int logLevel) {
		Method method = null;
		try {
			Class<?> cls = ClassUtil
					.getClass("com.syrotro.ecp.service.internal.log.EcpLogImpl");
			// Levels run from DEBUG 0 to FATAL 5; any other value falls back to error.
			switch (logLevel) {
			case DEBUG:
				method = cls.getMethod("debug", Object.class);
				break;
			case TRACE:
				method = cls.getMethod("trace", Object.class);
				break;
			case INFO:
				method = cls.getMethod("info", Object.class);
				break;
			case WARN:
				method = cls.getMethod("warn", Object.class);
				break;
			case ERROR:
				method = cls.getMethod("error", Object.class);
				break;
			case FATAL:
				method = cls.getMethod("fatal", Object.class);
				break;
			default:
				method = cls.getMethod("error", Object.class);
				break;
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return method;
	}

}

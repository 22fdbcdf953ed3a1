/*
 * Records a trace for every request handled by a controller method. preHandle stores two start
 * times (nanoseconds for measuring, milliseconds for the wall-clock start) as request attributes.
 * afterCompletion turns them into a TraceModel that also holds caller, target, token and error
 * details, then clears the attributes and the locale. The model is logged at info level when there
 * is no error, published as a TraceModelEvent to the Spring context, and passed to an IMonitor
 * when a bean named CommonMonitor exists. The user id comes from a login holder found by
 * reflection and kept in static fields shared by all requests.
 */
package com.syrotro.ecp.framework.interceptor;

import com.syrotro.ecp.framework.actuator.IMonitor;
import com.syrotro.ecp.framework.actuator.TraceHolder;
import com.syrotro.ecp.framework.actuator.TraceModel;
import com.syrotro.ecp.framework.actuator.TraceModelEvent;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.i18n.LocaleHolder;
import com.syrotro.ecp.framework.spring.SpringContextHolder;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.framework.util.IPUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.MethodParameter;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 接口请求参数调试拦截器
 *
 */
public class CommonInterceptor extends HandlerInterceptorAdapter {

	/**
	 * Log pattern filled with class name, method name, parameter list and elapsed nanoseconds, in
	 * that order.
	 */
	private static final String MESSAGE = "({}:{}:{}) - ({})ns";
	// 调用开始时间(毫秒)与预处理开始时间(纳秒)
	private static final String CALL_START_TIME = "CALL_START_TIME";
	/**
	 * processLog reads both keys to find the start times, and afterCompletion removes them once
	 * the trace is built.
	 */
	private static final String PRE_HANDLE_START_TIME = "PRE_HANDLE_START_TIME";

	// 反射 LoginContextHolder
	private static Class<?> clzLoginContextHolder = null;
	/**
	 * Value of the login holder's static INSTANCE field; it and methodGetUserId are set on the
	 * first successful lookup and reused afterwards.
	 */
	private static Object instance = null;
	// 反射 getUserId 方法
	private static Method methodGetUserId = null;
	
	/**
	 * Read once when the class loads; only the exact string "true" turns on user id lookup in
	 * getUserId.
	 */
	private static final String TRACE_USERID = ServerProps.getProperty("actuator.trace.userid", "false");

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		LocaleHolder.INSTANCE.setLocale(request);
		// The nanosecond value is used only for the duration, because nanoTime is not tied to
		// wall-clock time.
		request.setAttribute(PRE_HANDLE_START_TIME, System.nanoTime());
		request.setAttribute(CALL_START_TIME, System.currentTimeMillis());
		return super.preHandle(request, response, handler);
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
						   ModelAndView modelAndView) throws Exception {
		super.postHandle(request, response, handler, modelAndView);
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
		// The trace is built before the start-time attributes are removed, because processLog
		// reads them.
		processLog(handler, request, ex);
		request.removeAttribute(CALL_START_TIME);
		request.removeAttribute(PRE_HANDLE_START_TIME);
		super.afterCompletion(request, response, handler, ex);
		// The locale is cleared last so that it stays set while the trace is built and published.
		LocaleHolder.INSTANCE.clearLocale();
	}


	/**
	 * Handlers that are not HandlerMethod, such as static resources, produce no log line and no
	 * trace.
	 */
	private void processLog(Object handler, HttpServletRequest request, Exception ex) {
		if (handler instanceof HandlerMethod) {
			Object beginTimeObj = request.getAttribute(PRE_HANDLE_START_TIME);
			// If preHandle never stored a start time, the duration stays 0 and both start fields
			// fall back to the current nanoTime.
			long time = 0;
			long beginTime = System.nanoTime();
			long callStartTime = System.nanoTime();
			if (beginTimeObj != null) {
				beginTime = (long) beginTimeObj;
				callStartTime = (long) request.getAttribute(CALL_START_TIME);
				time = (System.nanoTime() - beginTime);
			}
			HandlerMethod method = (HandlerMethod) handler;
			// 类名
			String className = method.getBean().getClass().getName();
			// 方法名
			String methodName = method.getMethod().getName();
			// 参数
			MethodParameter[] parameters = method.getMethodParameters();
			// Entries are joined with no separator, so a method (Long id, String name) gives "0
			// id1 name".
			StringBuilder sb = new StringBuilder();
			for (MethodParameter mp : parameters) {
				sb.append(mp.getParameterIndex()).append(" ").append(mp.getParameterName());
			}
			String params = sb.toString();
			Logger logger = LoggerFactory.getLogger(className);
			// Failed calls are not logged here; their stack trace goes into the model's error
			// field instead.
			if (logger.isInfoEnabled() && ex == null) {
				logger.info(MESSAGE, className, methodName, params, time);
			}
			TraceModel model = new TraceModel();
			model.setRestApi(request.getRequestURI());
			model.setClassName(className);
			model.setMethodName(methodName);
			model.setParameter(params);
			model.setTimeConsuming(time);
			model.setCreateTimeNs(beginTime);
			model.setCreateTime(callStartTime);
			// The exception argument wins; otherwise the exception that DispatcherServlet stored
			// as a request attribute is used.
			Object error = request.getAttribute(DispatcherServlet.EXCEPTION_ATTRIBUTE);
			if (ex != null) {
				model.setError(getException(ex));
			} else if (error != null) {
				model.setError(getException((Throwable) error));
			}
			// 调用链系统,需要的信息
			model.setId(TraceHolder.INSTANCE.getId());
			model.setPid(TraceHolder.INSTANCE.getPid());
			model.setTid(TraceHolder.INSTANCE.getTid());
			model.setToken(TokenHolder.INSTANCE.getToken());
			model.setUserName(getUserId(logger));
			model.setSourceVip(TraceHolder.INSTANCE.getSourceVip(request));
			model.setSourceIp(TraceHolder.INSTANCE.getSourceIp(request));
			model.setSourcePort(TraceHolder.INSTANCE.getSourcePort(request));
			model.setTargetVip(ServerProps.getProperty("server.vipaddress"));
			model.setTargetIp(IPUtil.getHostIP());
			model.setTargetPort(MappConst.getServerPort());
			model.setRegisterUrl(TraceHolder.INSTANCE.getRegisterUrl(request));
			model.setClientIP(TokenHolder.INSTANCE.getClientIP());
			ApplicationContext ac = SpringContextHolder.INSTANCE.getApplicationContext();
			// Every listener for TraceModelEvent gets the model first, then the monitor bean, if
			// one is present.
			ac.publishEvent(new TraceModelEvent(ac, model));
			if (ac.containsBean("CommonMonitor")){
				ac.getBean(IMonitor.class).process(model);
			}

		}
	}

	/**
	 * Prints the full stack trace into an in-memory UTF-8 stream and returns it as one string; if
	 * the encoding or the conversion fails, that error's message is returned instead.
	 */
	private String getException(Throwable e) {
		ByteArrayOutputStream bai = new ByteArrayOutputStream();
		PrintStream ps;
		try {
			ps = new PrintStream(bai, false, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			return e1.getMessage();
		}
		e.printStackTrace(ps);
		try {
			ps.flush();
			bai.flush();
			String detailMessage = bai.toString("UTF-8");
			return detailMessage;
		} catch (Exception e2) {
			return e2.getMessage();
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (bai != null) {
				try {
					bai.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * Returns an empty string when tracing of user ids is off or when the lookup fails; failures
	 * are logged at error level and never thrown.
	 */
	private String getUserId(Logger logger){
		String userId = "";
		if("true".equals(TRACE_USERID)){
			// 获取用户id
			try {
				// Fast path once the holder and its INSTANCE value are cached; the method is
				// looked up again only if it was never stored.
				if (clzLoginContextHolder != null && instance != null){
					if (methodGetUserId == null){
						// LoginContextHolder
						methodGetUserId = ClassUtil.getMethod(clzLoginContextHolder,"getUserId", new Class[0]);
					}
					Object userIdObj = methodGetUserId.invoke(instance);
					if(userIdObj != null){
						userId = userIdObj.toString();
					}else{
						userId = "";
					}
				}else{
					// First call, or a call after an earlier lookup found no INSTANCE value. If
					// the class is missing, forName throws and the lookup is tried again on the
					// next request.
					clzLoginContextHolder = Class.forName("com.syrotro.ecp.core.web.login.LoginContextHolder");

					// LoginContextHolder
					if(clzLoginContextHolder != null){
						Field field = clzLoginContextHolder.getField("INSTANCE");
						instance = field.get(clzLoginContextHolder);
						if (instance != null){
							methodGetUserId = ClassUtil.getMethod(clzLoginContextHolder,"getUserId", new Class[0]);
							Object userIdObj = methodGetUserId.invoke(instance);
							if(userIdObj != null){
								userId = userIdObj.toString();
							}else{
								userId = "";
							}
						}
					}
				}
			} catch (Exception e) {
				if(logger.isErrorEnabled()){
					logger.error("获取用户信息异常:"+e.getMessage());
				}
			}
		}
		return userId;
	}
}

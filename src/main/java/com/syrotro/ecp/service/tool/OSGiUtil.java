package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.framework.spring.SpringContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;

/**
 * Service lookup. There is no OSGi container: services are the beans of the running Spring
 * context, and every lookup gives null (or an empty list) before the context exists.
 */
public final class OSGiUtil implements IEcpToolLogic {

	private OSGiUtil() {
	}

	public static ApplicationContext getApplicationContext() {
		return SpringContextHolder.INSTANCE.getApplicationContext();
	}

	/** The bean of that name, else the bean whose type is the class of that name, else null. */
	public static Object getService(String name) {
		ApplicationContext context = getApplicationContext();
		if (context == null || name == null) {
			return null;
		}
		if (context.containsBean(name)) {
			return context.getBean(name);
		}
		if (ClassUtils.isPresent(name, ClassUtils.getDefaultClassLoader())) {
			return getService(ClassUtils.resolveClassName(name, ClassUtils.getDefaultClassLoader()));
		}
		return null;
	}

	/** The first bean of the type, or null. */
	public static <T> T getService(Class<T> type) {
		Iterator<T> it = getServices(type).iterator();
		return it.hasNext() ? it.next() : null;
	}

	/** Every bean of the type, in registration order. */
	public static <T> List<T> getServices(Class<T> type) {
		ApplicationContext context = getApplicationContext();
		if (context == null) {
			return Collections.emptyList();
		}
		return new ArrayList<T>(context.getBeansOfType(type).values());
	}

	/** The bean of that name, or null. */
	public static Object getSpringBean(String name) {
		ApplicationContext context = getApplicationContext();
		if (context == null || name == null || !context.containsBean(name)) {
			return null;
		}
		return context.getBean(name);
	}
}

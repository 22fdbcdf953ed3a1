/*
 * Finds the public methods of a @RestController bean that an ExtDataSource annotation covers, then
 * wraps the bean in a CGLIB subclass whose only callback is this interceptor. A call to a covered
 * method publishes its annotation in ExtDataSourceContext for the current thread, forwards to the
 * original bean, and clears the context in a finally block even when the call throws. Other calls
 * are forwarded with no context set. Each instance serves one bean: createProxyObject stores the
 * target and the method map that intercept reads, so it must run before any call arrives.
 */
package com.syrotro.ecp.framework.jpa.extds;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.cglib.proxy.Callback;
import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.Factory;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;
import org.springframework.objenesis.ObjenesisStd;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RestController;

public class ExtDataSourceBeanProxy implements MethodInterceptor {
	private Object targetObject;
	private Map<Method, ExtDataSource> useExtDsMethods;

	
	public static Map<Method, ExtDataSource> getUseExtDsMethods(Object bean) {
		Class<?> clazz = bean.getClass();
		
		// Only an annotation present on the bean's runtime class counts.
		RestController restAnno = clazz.getAnnotation(RestController.class);
		if ( restAnno == null ) {
			return null;
		}
		//添加了@restcontroler注解的就需要代理，准备method-ext数据源的map
		Map<Method, ExtDataSource> extDsMethods = null;
		
		//先获取类注解
		ExtDataSource classDsAnno = clazz.getAnnotation(ExtDataSource.class);
		if ( classDsAnno != null ) {
			if ( !classDsAnno.enabled() ) {
				classDsAnno = null;
			}
		}
		
		//获取全部方法,主要是公共方法
		Method[] methods = clazz.getMethods();
		for (int i=0; i<methods.length; i++) {
			Method method = methods[i];
			
			ExtDataSource methodDsAnno = method.getAnnotation(ExtDataSource.class);
			ExtDataSource finalDsAnno = null;
			if ( methodDsAnno != null && methodDsAnno.enabled()) {
				finalDsAnno = methodDsAnno;
			} else {
				finalDsAnno = classDsAnno;
			}
			if ( finalDsAnno != null ) {
				if ( extDsMethods == null ) {
					extDsMethods = new HashMap<Method, ExtDataSource>();
				}
				extDsMethods.put(method, finalDsAnno);
			}
		}
		
		return extDsMethods;
	}
	
	/**
	 * The proxy is a CGLIB subclass of the bean's user class (a CGLIB class is unwrapped), made
	 * without running a constructor. Calls run on the original bean, not on the proxy's own state.
	 */
	public Object createProxyObject(Object obj, Map<Method, ExtDataSource> methods) {
		this.targetObject = obj;
		this.useExtDsMethods = methods;
		
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(ClassUtils.getUserClass(targetObject));
		enhancer.setCallbackType(MethodInterceptor.class);
		Class<?> proxyClass = enhancer.createClass();
		Object proxy = new ObjenesisStd(true).newInstance(proxyClass);
		((Factory) proxy).setCallbacks(new Callback[] { this });

		return proxy;
	}

	@Override
	public Object intercept(Object proxy, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
		Object obj = null;

		// Only public methods are ever keys, so non-public methods and unmapped methods take the
		// plain forwarding branch.
		ExtDataSource extDs = useExtDsMethods.get(method);
		if (extDs != null) {
			// clear() removes the value instead of restoring an earlier one. When a nested covered
			// call returns, the outer call goes on with no context.
			ExtDataSourceContext.setContext(extDs);
			try {
				// Invoking on targetObject rather than the proxy means calls the bean makes on
				// itself reach the original object and are not intercepted.
				obj = methodProxy.invoke(targetObject, args);
			} finally {
				// clear
				ExtDataSourceContext.clear();
			}
		} else {
			obj = methodProxy.invoke(targetObject, args);
		}

		return obj;
	}

}

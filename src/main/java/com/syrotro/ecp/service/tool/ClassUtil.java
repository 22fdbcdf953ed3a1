package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.framework.log.memorychainlog.util.MCLClassUtil;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * Reflection helpers of the platform API. Bean-property and field access is the one
 * MCLClassUtil already holds; calls and constructors go through framework.util.ClassUtil.
 */
public final class ClassUtil implements IEcpToolLogic {

	public static final Object[] EMPTY = new Object[0];

	/**
	 * Classes under the packages of the system property basePackage (a comma list, this by default) are
	 * scanned when neither a package nor a bundle is given.
	 */
	private static final String DEFAULT_SCAN_PACKAGE = "com.syrotro";

	private ClassUtil() {
	}

	/** Loads the class through the default class loader. */
	public static Class<?> getClass(String className) throws ClassNotFoundException {
		return forName(className);
	}

	@SuppressWarnings("unchecked")
	public static <T> Class<T> forName(String className) throws ClassNotFoundException {
		return (Class<T>) ClassUtils.forName(className, ClassUtils.getDefaultClassLoader());
	}

	/** A new instance through the no-arg constructor; failures are rethrown unchecked. */
	public static Object createObject(Class<?> cls) {
		return BeanUtils.instantiateClass(cls);
	}

	public static Object createObject(String className) {
		try {
			return createObject(getClass(className));
		}
		catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("class not found: " + className, e);
		}
	}

	/** A new instance through the constructor that takes these arguments. */
	public static Object createObject(Class<?> cls, Object[] args) {
		Constructor<?> constructor = findConstructor(cls, args);
		if (constructor == null) {
			throw new IllegalArgumentException("no constructor of " + cls.getName() + " takes the given arguments");
		}
		return BeanUtils.instantiateClass(constructor, args);
	}

	public static Constructor<?> findConstructor(Class<?> cls, Object[] args) {
		return com.syrotro.ecp.framework.util.ClassUtil.findConstructor(cls, args);
	}

	/** Calls a static method when target is a Class, else the object's own method. */
	public static Object callMethod(Object target, String methodName, Object[] args) {
		return com.syrotro.ecp.framework.util.ClassUtil.callMethod(target, methodName, args);
	}

	/** The public method, or null when there is none; a null pTypes accepts a unique name. */
	public static Method getMethod(Object obj, String methodName, Class<?>[] pTypes) {
		return getMethod(obj.getClass(), methodName, pTypes);
	}

	public static Method getMethod(Class<?> cls, String methodName, Class<?>[] pTypes) {
		return ClassUtils.getMethodIfAvailable(cls, methodName, pTypes);
	}

	/** The property through its getter, else the field of that name; null when neither exists. */
	public static Object getAttribute(Object obj, String attrName) {
		return MCLClassUtil.getAttribute(obj, attrName);
	}

	/** Sets through the setter, else the field; a dotted name walks the path first. */
	public static void setAttribute(Object obj, String attrName, Object value) {
		MCLClassUtil.setAttribute(obj, attrName, value);
	}

	/** True when the object has a property or a field of that name. */
	public static boolean isAttributeExists(Object obj, String attrName) {
		return getPropertyDescriptor(obj, attrName) != null
				|| getClassFieldIncludeSuperClass(obj.getClass(), attrName) != null;
	}

	/** The value of a declared field of the object or of one of its superclasses. */
	public static Object getFieldValue(Object obj, String fieldName) {
		return com.syrotro.ecp.framework.util.ClassUtil.getFieldValue(obj, fieldName);
	}

	public static Field getClassField(Class<?> cls, String name) {
		return MCLClassUtil.getClassField(cls, name);
	}

	public static Field getClassFieldIncludeSuperClass(Class<?> cls, String name) {
		return MCLClassUtil.getClassFieldIncludeSuperClass(cls, name);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Field> getClassFieldMap(Class<?> cls) {
		return MCLClassUtil.getClassFieldMap(cls);
	}

	/** The property of that name, matched ignoring case, or null. */
	public static PropertyDescriptor getPropertyDescriptor(Object instance, String name) {
		return MCLClassUtil.getPropertyDescriptor(instance, name);
	}

	public static PropertyDescriptor getPropertyDescriptor(Class<?> cls, String name) {
		return MCLClassUtil.getPropertyDescriptor(cls, name);
	}

	/** Upper-cased property name to its descriptor. */
	@SuppressWarnings("unchecked")
	public static Map<String, PropertyDescriptor> getInstancePropertyMap(Object instance) {
		return MCLClassUtil.getInstancePropertyMap(instance.getClass());
	}

	@SuppressWarnings("unchecked")
	public static Map<String, PropertyDescriptor> getInstancePropertyMap(Class<?> cls) {
		return MCLClassUtil.getInstancePropertyMap(cls);
	}

	/** The index-th type argument of the generic superclass, or null. */
	public static Class<?> getAcutalGenericType(Class<?> cls, int index) {
		return com.syrotro.ecp.framework.util.ClassUtil.getAcutalGenericType(cls, index);
	}

	/** The type arguments of the nearest generic superclass, or null when it has none. */
	public static Class<?>[] getActualGenericTypes(Class<?> cls) {
		Class<?> current = cls;
		while (current != null && current != Object.class) {
			Type type = current.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) type).getActualTypeArguments();
				Class<?>[] classes = new Class<?>[args.length];
				for (int i = 0; i < args.length; i++) {
					Type arg = args[i];
					if (arg instanceof ParameterizedType) {
						arg = ((ParameterizedType) arg).getRawType();
					}
					classes[i] = arg instanceof Class ? (Class<?>) arg : null;
				}
				return classes;
			}
			current = current.getSuperclass();
		}
		return null;
	}

	/**
	 * The classes carrying the annotation under packageName. Without a package, the bundle's
	 * symbolic name is the package (bundles are named after their root package), and without a
	 * bundle the basePackage packages are scanned. Classes are read from the class path.
	 */
	public static Set<Class<?>> serachInBundle(Bundle bundle, String packageName,
			Class<? extends Annotation> annotation) {
		String basePackage = packageName;
		if (basePackage == null) {
			basePackage = bundle != null ? bundle.getSymbolicName() : System.getProperty("basePackage", DEFAULT_SCAN_PACKAGE);
		}
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
			@Override
			protected boolean isCandidateComponent(
					org.springframework.beans.factory.annotation.AnnotatedBeanDefinition beanDefinition) {
				return true;
			}
		};
		scanner.addIncludeFilter(new AnnotationTypeFilter(annotation));
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		Set<BeanDefinition> definitions = new LinkedHashSet<BeanDefinition>();
		for (String pkg : basePackage.split(",")) {
			definitions.addAll(scanner.findCandidateComponents(pkg.trim()));
		}
		for (BeanDefinition definition : definitions) {
			try {
				classes.add(getClass(definition.getBeanClassName()));
			}
			catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return classes;
	}
}

package com.syrotro.ecp.framework.util;

import com.syrotro.ecp.framework.log.memorychainlog.util.MCLClassUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.springframework.data.util.ReflectionUtils;
import org.springframework.util.ClassUtils;

/**
 * Reflection helpers of the framework layer. The SPI lookup (META-INF/services) is the one
 * MCLClassUtil already holds.
 */
public final class ClassUtil {

	private ClassUtil() {
	}

	/** The instances of the implementations listed in every META-INF/services/&lt;ifc&gt; file. */
	public static <T> List<T> findObjectByInterface(Class<T> ifc) {
		return MCLClassUtil.findObjectByInterface(ifc);
	}

	/** The class of that name, or null when it cannot be loaded. */
	public static Class<?> getClass(String className) {
		try {
			return ClassUtils.forName(className, ClassUtils.getDefaultClassLoader());
		}
		catch (Throwable e) {
			return null;
		}
	}

	/** The classes of the arguments (null for a null argument). */
	public static Class<?>[] getClass(Object[] args) {
		Class<?>[] classes = new Class<?>[args == null ? 0 : args.length];
		for (int i = 0; i < classes.length; i++) {
			classes[i] = args[i] == null ? null : args[i].getClass();
		}
		return classes;
	}

	public static Object createObject(Class<?> cls) {
		try {
			return cls.newInstance();
		}
		catch (Exception e) {
			throw new IllegalStateException("create " + cls.getName() + " failed", e);
		}
	}

	/** A new instance of the named class through its no-arg constructor, or null. */
	public static Object createObject(String className) {
		return MCLClassUtil.createObject(className);
	}

	public static Field getClassField(Class<?> cls, String name) {
		return MCLClassUtil.getClassFieldIncludeSuperClass(cls, name);
	}

	/** The value of a declared field of the object or of one of its superclasses. */
	public static Object getFieldValue(Object obj, String fieldName) {
		Field field = getClassField(obj.getClass(), fieldName);
		if (field == null) {
			return null;
		}
		try {
			field.setAccessible(true);
			return field.get(obj);
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Primitives, their wrappers, String and the other simple value types, and collections. */
	public static boolean isBaseClass(Class<?> cls) {
		return ClassUtils.isPrimitiveOrWrapper(cls) || CharSequence.class.isAssignableFrom(cls)
				|| java.util.Date.class.isAssignableFrom(cls) || java.math.BigDecimal.class.equals(cls)
				|| java.math.BigInteger.class.equals(cls) || java.util.Collection.class.isAssignableFrom(cls);
	}

	/** The public method of the object's class; a null pTypes accepts a unique name. */
	public static Method getMethod(Object obj, String methodName, Class<?>[] pTypes) {
		return MCLClassUtil.getMethod(obj, methodName, pTypes);
	}

	public static Method getMethod(Class<?> clazz, String methodName, Class<?>... pTypes) {
		return MCLClassUtil.getMethod(clazz, methodName, pTypes);
	}

	/**
	 * Calls the named method: a static one when target is a Class, else the object's own. The
	 * method is picked by name and argument count.
	 */
	public static Object callMethod(Object target, String methodName, Object[] args) {
		Object[] params = args == null ? new Object[0] : args;
		Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterTypes().length == params.length) {
				try {
					return method.invoke(target instanceof Class ? null : target, params);
				}
				catch (Exception e) {
					throw new IllegalStateException("call " + cls.getName() + "." + methodName + " failed", e);
				}
			}
		}
		throw new IllegalArgumentException("no method " + methodName + " in " + cls.getName());
	}

	/** The constructor that takes these arguments, or null. */
	public static Constructor<?> findConstructor(Class<?> clazz, Object[] args) {
		return ReflectionUtils.findConstructor(clazz, args);
	}

	/** The index-th type argument of the generic superclass, or null. */
	public static Class<?> getAcutalGenericType(Class<?> clazz, int index) {
		Class<?> cls = clazz;
		while (cls != null && cls != Object.class) {
			Type type = cls.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) type).getActualTypeArguments();
				if (index < args.length) {
					Type arg = args[index];
					if (arg instanceof ParameterizedType) {
						arg = ((ParameterizedType) arg).getRawType();
					}
					return arg instanceof Class ? (Class<?>) arg : null;
				}
				return null;
			}
			cls = cls.getSuperclass();
		}
		return null;
	}
}

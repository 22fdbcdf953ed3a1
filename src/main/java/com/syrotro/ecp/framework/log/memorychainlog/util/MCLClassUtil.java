/*
 * Reflection helpers for the log component. One part discovers service implementations: it reads
 * every META-INF/services file for an interface name across the classpath through Spring's
 * resource resolver, instantiates each listed class with its no-arg constructor, and caches the
 * resulting list per interface name in a shared map. The other part reads and writes object
 * properties by dotted path. It prefers JavaBean accessors, matched without regard to case, and
 * falls back to declared fields searched up the superclass chain. Property and field maps are
 * rebuilt on every call, and only the service lists are cached.
 */
package com.syrotro.ecp.framework.log.memorychainlog.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.ClassUtils;

public final class MCLClassUtil {
    private static final Logger                    LOGGER         = LoggerFactory.getLogger(MCLClassUtil.class);

    /**
     * Passed as the argument array when invoking zero-argument getters.
     */
    public static final Object[]                   EMPTY          = new Object[0];

    /**
     * Keyed by the interface name. It holds the list built on the first lookup, including empty
     * lists, so classpath changes after that lookup are not seen. Every caller gets the same
     * stored list instance.
     */
    private static final Map<String, List<?>> SERVICES_CACHE = new ConcurrentHashMap<String, List<?>>();

    /**
     * 获取接口的类
     * 
     * @param ifc
     *            接口
     * @return 实现类
     */
    public static <T> List<T> findObjectByInterface(Class<T> ifc) {
        // Delegates with the fully qualified name, so both overloads share one cache entry. A null
        // class throws NullPointerException here.
        return findObjectByInterface(ifc.getName());
    }

    /**
     * 获取接口的类
     * 
     * @param ifc
     *            全限定接口名
     * @return 实现类
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> findObjectByInterface(String ifc) {
        // A null or empty name yields null rather than an empty list, so callers must check for
        // it.
        if (ifc == null || ifc.isEmpty()) {
            return null;
        }
        T obj;
        if (SERVICES_CACHE.containsKey(ifc)) {
            return (List<T>) SERVICES_CACHE.get(ifc);
        }
        List<T> objectList = new ArrayList<T>();
        // The classpath*: prefix collects the matching file from every jar and directory, not just
        // the first. Each file lists class names one per line.
        List<URL> urls = findResources("classpath*:/META-INF/services/" + ifc);
        for (URL url : urls) {
            try {
                // 读取url中的类
                List<String> implClasses;
                try (InputStream in = url.openStream()) {
                    // Lines are not trimmed or filtered. A blank or non-class line fails in
                    // getClass, is logged there, and is dropped because createObject returns null.
                    implClasses = IOUtils.readLines(in, "UTF-8");
                }
                if (implClasses.isEmpty()) {
                    continue;
                }
                for (String implClass : implClasses) {
                    // 创建实现类的实例
                    obj = (T) createObject(implClass);
                    if (obj != null) {
                        objectList.add(obj);
                    }
                }
            } catch (IOException e) {
                // A read failure on one file is logged and the remaining files are still
                // processed. The partial list is then cached like a complete one.
                LOGGER.error("[memorychainlog] load spi class[" + ifc + "," + url + "] error", e);
            }
        }
        // Stored even when empty, so a failed discovery is not retried.
        SERVICES_CACHE.put(ifc, objectList);
        return objectList;
    }

    /**
     * 获取路径下的所有资源
     * 
     * @param locationPattern
     * @return
     */
    public static List<URL> findResources(String locationPattern) {
        List<URL> files = new ArrayList<URL>();
        try {
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            // If resolving or a getURL call throws IOException, the error is logged and the URLs
            // gathered so far are returned, possibly none.
            Resource[] resources = resolver.getResources(locationPattern);
            for (Resource resource : resources) {
                files.add(resource.getURL());
            }
        } catch (IOException e) {
            LOGGER.error("[memorychainlog] find resource[" + locationPattern + "] error", e);
        }
        return files;
    }

    /**
     * 创建对象(反射)
     * 
     * @param className
     * @return
     */
    public static Object createObject(String className) {
        try {
            Class<?> cls = getClass(className);
            if (cls == null) {
                return null;
            }
            // Requires an accessible no-arg constructor. Any Exception, including one thrown by
            // the constructor, is logged and turned into null.
            return cls.newInstance();
        } catch (Exception e) {
            LOGGER.error("[memorychainlog] cls.newInstance(" + className + ") error", e);
            return null;
        }
    }

    /**
     * 获取Class(反射)
     * 
     * @param className
     * @return
     */
    public static Class<?> getClass(String className) {
        try {
            // Uses the class loader that defined this class and runs the static initializer of the
            // loaded class.
            return Class.forName(className);
        } catch (Exception e) {
            LOGGER.error("[memorychainlog] Class.forName(" + className + ") error", e);
            return null;
        }
    }

    /**
     * 获取方法(反射)
     * 
     * @param obj
     * @param methodName
     * @param pTypes
     * @return
     */
    public static Method getMethod(Object obj, String methodName, Class<?>[] pTypes) {
        // Only a null object is short-circuited. The lookup uses the runtime class, so methods
        // available on a subclass are found.
        if (obj == null) {
            return null;
        }
        return ClassUtils.getMethod(obj.getClass(), methodName, pTypes);
    }

    /**
     * 根据方法名与参数从一个class中查找指定方法(反射)
     * 
     * @param clazz 要查找方法的class，如为null，抛出异常
     * @param methodName 方法名，如为null，抛出异常
     * @param pTypes 方法参数类型，如为null，则该参数省略不计
     * @return
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>[] pTypes) {
        return ClassUtils.getMethod(clazz, methodName, pTypes);
    }

    /**
     * 为对象的指定属性设置值(反射)
     * 
     * @param attrName
     * @param value
     */
    public static void setAttribute(Object obj, String attrName, Object value) {
        // A path such as "order.customer.name" reads order and then customer through getAttribute,
        // and sets name on the result. An empty path segment or a null attrName is not guarded
        // against.
        String[] attrNames = attrName.split("\\.");
        Object object = obj;
        for (int i = 0, len = attrNames.length; i < len - 1; i++) {
            object = getAttribute(object, attrNames[i]);
            if (object == null) {
                // A null intermediate value ends the call silently without setting anything.
                return;
            }
        }
        setAttributeEx(object, attrNames[attrNames.length - 1], value);
    }

    /**
     * 为对象的指定属性设置值(反射)
     * 
     * @param attrName
     * @param value
     */
    public static void setAttributeEx(Object obj, String attrName, Object value) {
        Method md = null;
        // A setter found through the case-insensitive property lookup wins. The field is used only
        // when no property or no write method exists.
        PropertyDescriptor pd = getPropertyDescriptor(obj, attrName);
        if (pd != null) {
            md = pd.getWriteMethod();
        }
        if (md != null) {
            try {
                md.invoke(obj, value);
            } catch (Exception e) {
                // Wrong value types and exceptions thrown by the setter both surface as
                // RuntimeException with the cause attached.
                throw new RuntimeException("设置对象属性值失败", e);
            }
        } else {
            // Private fields are included. If no field exists anywhere in the hierarchy, the call
            // does nothing.
            Field field = getClassFieldIncludeSuperClass(obj.getClass(), attrName);
            if (field != null) {
                boolean accessible = field.isAccessible();
                if (!accessible) {
                    field.setAccessible(true);
                }
                try {
                    field.set(obj, value);
                } catch (Exception e) {
                    throw new RuntimeException("设置对象属性值失败", e);
                } finally {
                    // Restores the previous accessibility flag on this Field object whether or not
                    // the set succeeded.
                    if (!accessible) {
                        field.setAccessible(false);
                    }
                }
            }
        }
    }

    /**
     * 获取对象的指定属性(获取属性操作前先尝试访问getter&setter方法)(反射)
     * 
     * @param obj
     * @param attrName
     * @return
     */
    public static Object getAttribute(Object obj, String attrName) {
        // A property that has only a setter throws here. A name matching neither a property nor a
        // field returns null instead.
        PropertyDescriptor pd = getPropertyDescriptor(obj, attrName);
        if (pd != null) {
            Method md = pd.getReadMethod();
            if (md != null) {
                try {
                    // For example, getAttribute(obj, "class") resolves through getClass(), because
                    // bean introspection reports a "class" property.
                    return md.invoke(obj, EMPTY);
                } catch (Exception e) {
                    throw new RuntimeException("获取对象属性失败", e);
                }
            } else {
                throw new RuntimeException("获取对象属性失败");
            }
        } else {
            Field field = getClassFieldIncludeSuperClass(obj.getClass(), attrName);
            if (field != null) {
                boolean accessible = field.isAccessible();
                if (!accessible) {
                    field.setAccessible(true);
                }
                try {
                    return field.get(obj);
                } catch (Exception e) {
                    throw new RuntimeException("获取对象属性失败", e);
                }
            } else {
                // Indistinguishable from a field whose value is null. setAttribute treats both as
                // the end of the path.
                return null;
            }
        }
    }

    /**
     * 获取传入Class以及其父Class的指定名称的属性Field(反射)
     * 
     * @param cls
     * @param name
     * @return
     */
    public static Field getClassFieldIncludeSuperClass(Class cls, String name) {
        // The nearest declaration wins, so a subclass field shadows one with the same name in a
        // superclass. The walk ends once getSuperclass returns null.
        Field fld = getClassField(cls, name);
        if (fld == null) {
            Class parentCls = cls.getSuperclass();
            while (parentCls != null) {
                fld = getClassField(parentCls, name);
                if (fld != null) {
                    return fld;
                }
                parentCls = parentCls.getSuperclass();
            }
        }
        return fld;
    }

    /**
     * 获取Class指定名称的属性Field(反射)
     * 
     * @param cls
     * @param name
     * @return
     */
    public static Field getClassField(Class cls, String name) {
        // Only fields declared directly on cls are considered, of any visibility. Inherited ones
        // are handled by getClassFieldIncludeSuperClass.
        Map map = getClassFieldMap(cls);
        return (Field) map.get(name);
    }

    /**
     * 获取指定Class类的Field属性Map<名称，Field>(反射)
     * 
     * @param cls
     * @return
     */
    public static Map getClassFieldMap(Class cls) {
        Map map = new ConcurrentHashMap();
        Field[] fields = cls.getDeclaredFields();
        Field fld = null;
        for (int i = 0; i < fields.length; i++) {
            fld = fields[i];
            map.put(fld.getName(), fld);
        }
        return map;
    }

    /**
     * 获取instance的指定属性name的属性getter和setter(反射)
     * 
     * @param instance
     * @param name
     * @return
     */
    public static PropertyDescriptor getPropertyDescriptor(Object instance, String name) {
        // Uses the runtime class, and a null instance throws NullPointerException.
        return getPropertyDescriptor(instance.getClass(), name);
    }

    /**
     * 获取Class的指定属性name的属性getter和setter(反射)
     * 
     * @param cls
     * @param name
     * @return
     */
    public static PropertyDescriptor getPropertyDescriptor(Class cls, String name) {
        // Both the key and the requested name are upper-cased, so "userid", "USERID" and "userId"
        // all match a property userId.
        String propName = name.toUpperCase();
        Map map = getInstancePropertyMap(cls);
        return (PropertyDescriptor) map.get(propName);
    }

    /**
     * 获取Class属性名称-属性Getter、Setter方法实例Map(反射)
     * 
     * @param cls
     * @return
     */
    public static Map getInstancePropertyMap(Class cls) {
        try {
            Map attrsMap = new ConcurrentHashMap();
            // Bean info covers inherited properties up to Object. Two properties whose names
            // differ only in case share one key, and the later one in the array wins.
            BeanInfo bi = Introspector.getBeanInfo(cls);
            PropertyDescriptor[] ps = bi.getPropertyDescriptors();
            PropertyDescriptor pd = null;
            for (int i = 0; i < ps.length; i++) {
                pd = ps[i];
                attrsMap.put(pd.getName().toUpperCase(), pd);
            }
            return attrsMap;
        } catch (IntrospectionException e) {
            // Callers receive null on failure.
            return null;
        }
    }

}

/*
 * Reads and writes nested attributes by dotted path, and finds every field path from a root object
 * that leads to one given target instance. Single-step attribute access is delegated to the
 * tool-package ClassUtil. The search walks declared fields recursively and uses a per-thread
 * identity set of the objects on the current path to stop at cycles.
 */
package com.syrotro.ecp.core.service.util;

import com.syrotro.ecp.service.tool.IEcpToolLogic;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.TreeSet;

public class ClassUtil implements IEcpToolLogic {
	
	// Objects on the path currently being searched, compared by identity.
	private static final ThreadLocal<Set<Object>> ANCESTORS = new ThreadLocal<Set<Object>>() {
		@Override
		protected Set<Object> initialValue() {
			return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		}
	};
	
	/**
	 * Resolves each dot-separated segment in turn. For example, "order.customer.name" reads order,
	 * then customer, then name. The result is null as soon as any step yields null.
	 */
	public static Object getAttribute(Object obj, String attrName) {
		String[] attrNames = attrName.split("\\.");
		
		Object object = obj;
		for (int i = 0; i < attrNames.length; i++) {
			object = com.syrotro.ecp.service.tool.ClassUtil.getAttribute(object, attrNames[i]);
			if (object == null) return null;
		}
		return object;
	}
	
	/**
	 * Walks every segment except the last and then sets the last segment on the object reached. If
	 * an intermediate value is null, nothing is set and no error is raised.
	 */
	public static void setAttribute(Object obj, String attrName, Object value) {
		String[] attrNames = attrName.split("\\.");

		Object object = obj;
		int length = attrNames.length;
		for (int i = 0; i < length - 1; i++) {
			object = com.syrotro.ecp.service.tool.ClassUtil.getAttribute(object, attrNames[i]);
			if (object == null) return;

		}
		com.syrotro.ecp.service.tool.ClassUtil.setAttribute(object, attrNames[length - 1], value);
	}
	
	/**
	 * 遍历对象属性
	 * @param root
	 * @param target
	 * @param deep -1:无限制
	 * @param packageNames 需要遍历的包
	 * @return
	 */
	public static Set<String> travel(Object root, Object target, int deep, Iterable<String> packageNames) {
		// A TreeSet returns the found paths sorted and without duplicates.
		Set<String> set = new TreeSet<String>();
		ClassUtil.travel(root, target, null, set, deep, packageNames);
		return set;
	}
	/**
	 * deep is decremented at each level and the search stops at zero, so a negative value never
	 * stops it. With deep 1, the root's fields are compared with the target, but child objects are
	 * not entered. Only fields declared by the runtime class itself are read.
	 */
	private static void travel(Object root,  Object target, String path, Set<String> set, int deep, Iterable<String> packageNames) {
		if (root == null || target == null) return;
		String className = root.getClass().getName();
		// The package filter matches by substring of the class name and applies at every level,
		// including the root. A non-matching object is neither searched nor entered.
		if (packageNames != null) {
			boolean include = false;
			for (String name : packageNames) {
				if (className.contains(name)) {
					include = true;
					break;
				}
			}
			if (!include) return;
		}
		if (deep == 0) return;
		
		Class<?> clazz = root.getClass();
		Field[] fields = clazz.getDeclaredFields(); 
		if (fields == null) return;
		
		// An object already on the current path closes a cycle and is not descended again.
		Set<Object> ancestors = ANCESTORS.get();
		// Only ancestors are tracked, not every visited object. An object reachable by two
		// separate paths is therefore searched along both, and both paths are recorded.
		if (!ancestors.add(root)) return;
		
		Object node;
		String currentPath;
		try {
			for (Field field : fields) {
				node = com.syrotro.ecp.service.tool.ClassUtil.getAttribute(root, field.getName());
				currentPath = path == null ? field.getName() : path + '.' + field.getName();
				
				// Identity comparison. A field holding the target is recorded and not descended
				// into.
				if (node == target) {
					set.add(currentPath);
				} else {
					travel(node, target, currentPath, set, deep - 1, packageNames);
				}
			}
		} finally {
			// Clearing the thread-local once the outermost call finishes leaves no set attached to
			// the thread.
			ancestors.remove(root);
			if (ancestors.isEmpty()) ANCESTORS.remove();
		}
	}
	
}

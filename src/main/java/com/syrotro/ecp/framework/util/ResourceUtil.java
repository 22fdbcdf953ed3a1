package com.syrotro.ecp.framework.util;

import com.syrotro.ecp.framework.log.memorychainlog.util.MCLClassUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.annotation.AnnotationAwareOrderComparator;

/**
 * Class-path resources and @Order sorting.
 */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	/** Every resource matching a Spring location pattern (classpath*: finds it in every jar). */
	public static List<URL> findResources(String locationPattern) {
		return MCLClassUtil.findResources(locationPattern);
	}

	/** The objects sorted by their @Order (or Ordered) value, lowest first, into the array. */
	public static <T> T[] sortByOrderAnnotation(List<T> list, T[] array) {
		List<T> sorted = new ArrayList<T>(list);
		AnnotationAwareOrderComparator.sort(sorted);
		return sorted.toArray(array);
	}

	/** The class name of a repository interface's own implementation: the interface's name + "Impl". */
	public static String getDaoImpl(Class<?> repositoryInterface) {
		return repositoryInterface.getName() + "Impl";
	}
}

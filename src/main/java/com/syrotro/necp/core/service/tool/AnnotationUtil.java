package com.syrotro.necp.core.service.tool;

import com.syrotro.ecp.service.tool.IEcpToolLogic;

import java.lang.annotation.Annotation;

/**
 * 注解功能辅助类
 * 
 */
public final class AnnotationUtil implements IEcpToolLogic {

	/**
	 * 功能描述：查找对象类或父类的注解
	 * 
	 * @param source
	 *            类
	 * @param annotationClass
	 *            注解类
	 * @param <A> 注解类定型
	 * @return 注解实例
	 */
	public static <A extends Annotation> A findClassAnnotation(Class<?> source,
			Class<A> annotationClass) {
		// Class.getAnnotation finds a superclass annotation only when its type is marked
		// @Inherited; it returns null when none is present.
		A result = source.getAnnotation(annotationClass);
		for (Class<?> current = source.getSuperclass(); result == null && current != null; current = current.getSuperclass()) {
			result = current.getAnnotation(annotationClass);
		}
		return result;
	}	
	/**
	 * 功能描述：查找对象类或父类的注解
	 * 
	 * @param source
	 *            对象
	 * @param annotationClass
	 *            注解类
	 * @param <A>
	 *            注解类定型
	 * @return 注解实例
	 */
	public static <A extends Annotation> A findClassAnnotation(Object source,
			Class<A> annotationClass) {
		// Uses the runtime class of source; a null source throws NullPointerException.
		return findClassAnnotation(source.getClass(), annotationClass);
	}

}

/*
 * Returns whatever the container's iterator yields first, or null; a null result cannot tell an
 * empty or null container from a first element that is itself null.
 */
package com.syrotro.ecp.core.framework.functor.algorithm;

import java.util.Iterator;

/**
 * 该算法能够返回容器第一个元素（容器为空返回null）
 */
public final class NAlgFirst implements INAlgorithm {
	/**
     * 返回迭代器中第一个对象(若容器为null,或者为空容器,则返回null)
     * @param <T> 容器中对象类型
     * @param container 容器
     * @return container中第一个对象
     */
    public <T> T visit(final Iterable<T> container) {
    	if (container != null) {
    		final Iterator<T> it = container.iterator();
    		if (it.hasNext()) {
            	return it.next();
            }
    	}
        return null;
    }
    /**无状态静态实例*/
    public static final NAlgFirst INSTANCE = new NAlgFirst();
}

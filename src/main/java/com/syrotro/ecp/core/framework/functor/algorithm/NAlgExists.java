/*
 * Linear search over any Iterable that tells whether at least one element passes the predicate;
 * the shared INSTANCE holds no state, so callers need no new object per call.
 */
package com.syrotro.ecp.core.framework.functor.algorithm;

import java.util.Iterator;

import org.apache.commons.functor.UnaryPredicate;

/**
 * 查找容器中是否存在符合条件的实例
 */
public final class NAlgExists implements INAlgorithm {
	/**
     * 判断container中是否存在满足findPredicate指定的key的实例，存在则返回true
     * @param <T> 容器中存的内容的类型
     * @param container 查找的容器
     * @param findPredicate 判断的条件
     * @return 存在返回true，不存在返回false
     */
    public <T> boolean visit(final Iterable<T> container, final UnaryPredicate<T> findPredicate) {
        T object = null;
        final Iterator<T> it = container.iterator();
        while (it.hasNext()) {
            object = it.next(); 
            // Returns at the first match, so later elements are never tested; an empty container
            // skips the loop and yields false.
            if (findPredicate.test(object)) {
                return true;
            }
        }
        return false;
    }
    /**静态实例*/
    public static final NAlgExists INSTANCE = new NAlgExists();
}

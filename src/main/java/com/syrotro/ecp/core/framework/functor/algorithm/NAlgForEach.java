/*
 * Runs a procedure on each element of an Iterable that passes an optional predicate and counts how
 * many it ran on; a null container is handled like an empty one and returns 0.
 */
package com.syrotro.ecp.core.framework.functor.algorithm;

import java.util.Iterator;

import org.apache.commons.functor.UnaryPredicate;
import org.apache.commons.functor.UnaryProcedure;

/**
 * 遍历容器满足条件的所有对象
 */
public final class NAlgForEach implements INAlgorithm {
	/**
     * 将定义的操作施加到容器的每一个满足条件的元素
     * @param <T> 容器的对象类型
     * @param container 遍历的容器对象
     * @param procedure 操作定义
     * @param predicate 只有满足判定条件的对象才ForEach，可为空
     * @return 满足判定条件，且进行遍历的对象数
     */
    public <T> int visit(final Iterable<T> container, final UnaryProcedure<T> procedure, 
    		final UnaryPredicate<T> predicate) {
    	int count = 0;
    	if (container != null) {
    		T object = null;
            final Iterator<T> it = container.iterator();
            while (it.hasNext()) {
                object = it.next();
                // With no predicate every element is processed, so three elements return 3; with
                // one, only passing elements are, so two of three passing returns 2.
                if (predicate != null) {
                    if (predicate.test(object)) {
                        ++count;
                        procedure.run(object);
                    }
                    continue;
                }
                ++count;
                procedure.run(object);
            }
    	}
        return count;
    }
    /**静态实例*/
    public static final NAlgForEach INSTANCE = new NAlgForEach();
}

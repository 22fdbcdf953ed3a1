/*
 * Filters a list, or a map by its values, down to the entries that pass a unary predicate,
 * optionally gated by a second predicate that takes no argument. Both overloads walk the input
 * once through its iterator and copy matches into a new container, leaving the input unchanged.
 * INSTANCE holds no state and can be shared.
 */
package com.syrotro.ecp.core.framework.functor.algorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.functor.Predicate;
import org.apache.commons.functor.UnaryPredicate;

/**
 * 查找符合条件的集合
 */
public final class NAlgFind implements INAlgorithm {
	/**
     * 查找符合predicate过滤器的集合
     * @param <T>  集合中类型
     * @param container  容器
     * @param findPredicate 查找过滤器 
     * @param limitPredicate 附加的过滤器,可为空
     * @return 符合过滤器的集合
     */
    public <T> List<T> visit(final Iterable<T> container, final UnaryPredicate<T> findPredicate, 
    		final Predicate limitPredicate) {
        final List<T> list = new ArrayList<T>();
        T object = null;
        Iterator<T> it = container.iterator();
        while (it.hasNext()) {
            object = it.next(); 
            // The limit predicate is tested only after findPredicate passes, because && stops
            // early; since it receives no element, its answer can depend only on its own state or
            // outside conditions, not on the element.
            if (limitPredicate != null) {
                if (findPredicate.test(object) && limitPredicate.test()) {
                	list.add(object);
                }
                continue;
            }
            if (findPredicate.test(object)) {
                list.add(object);
            }
        }
        return list;
    }

    /**
     * 查找符合predicate过滤器的集合
     * @param <K> Map的键
     * @param <V> Map的值
     * @param container 查找的容器
     * @param findPredicate 查找过滤器
     * @param limitPredicate 附加的过滤器,可为空
     * @return 符合过滤器的map
     */
    public <K, V> Map<K, V> visit(final Map<K, V> container, final UnaryPredicate<V> findPredicate, 
    		final Predicate limitPredicate) {
        // Matches go into a HashMap, so the input map's iteration order is not kept; an entry
        // whose null value passes findPredicate is still stored under its key.
        final Map<K, V> map = new HashMap<K, V>();
        Map.Entry<K, V> object = null;
        Iterator<Map.Entry<K, V>> it = container.entrySet().iterator();
        while (it.hasNext()) {
            object = it.next(); 
            if (limitPredicate != null) {
                if (findPredicate.test(object.getValue()) && limitPredicate.test()) {
                    map.put(object.getKey(), object.getValue());
                }
                continue;
            }
            if (findPredicate.test(object.getValue())) {
                map.put(object.getKey(), object.getValue());
            }
        }
        return map;
    }
    /**无状态静态实例*/
    public static final NAlgFind INSTANCE = new NAlgFind();
}

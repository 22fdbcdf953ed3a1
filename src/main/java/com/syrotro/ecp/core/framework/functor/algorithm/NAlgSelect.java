package com.syrotro.ecp.core.framework.functor.algorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.functor.UnaryPredicate;

/**
 * 任意容器中寻找满足条件的所有对象
 */
public final class NAlgSelect implements INAlgorithm {
	 /***
     * 找出容器中满足条件的元素
     * @param <T> 容器中对象的类型
     * @param container 容器对象
     * @param predicate 判断条件
     * @return 返回满足条件的引用
     */
    public <T> List<T> visit(final Iterable<T> container, final UnaryPredicate<T> predicate) {
        final List<T> list = new ArrayList<T>();
        T obj = null;
        // The container must not be null. Matches keep their iteration order, and the list holds
        // the same references, not copies.
        final Iterator<T> it = container.iterator();
        while (it.hasNext()) {
            obj = it.next(); 
            if (predicate.test(obj)) {
                list.add(obj);
            }
        }
        return list;
    }

    /**
     * 找出容器里面满足条件的所有元素
     * @param <K> Map的键
     * @param <V> Map的值
     * @param container 容器对象
     * @param predicate 判断条件
     * @return 返回满足条件的引用
     */
    public <K, V>  Map<K, V> visit(final Map<K, V> container, final UnaryPredicate<V> predicate) {
        // The result is a HashMap, so the source map's order is lost. Keys are kept unchanged, and
        // the predicate sees only values, including null ones.
        final Map<K, V> map = new HashMap<K, V>();
        Map.Entry<K, V> obj = null;
        final Iterator<Map.Entry<K, V>> it = container.entrySet().iterator();
        while (it.hasNext()) {
            obj = it.next(); 
            if (predicate.test(obj.getValue())) {
                map.put(obj.getKey(), obj.getValue());
            }
        }
        return map;
    }
    /**无状态静态对象*/
    public static final NAlgSelect INSTANCE = new NAlgSelect();
}

package com.syrotro.ecp.core.framework.functor.algorithm;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 排序操作执行
 */
public class NAlgSort implements INAlgorithm {
	/**
     * List排序非null参照定序，调用jdk排序方法排序容器
     * @param <T> 容器中存的内容的类型
     * @param list 排序的容器
     * @param c 比较器
     */
    public <T> void visit(final List<T> list, final Comparator<? super T> c) {
        if (list != null) {
            // Sorts in place. A null list is ignored, and a null comparator falls back to natural
            // ordering. The sort is stable.
            Collections.sort(list, c);
        }
    }

    /**
     * List排序非null参照自然序列定序，调用jdk排序方法排序容器
     * @param <T>   容器中存的内容的类型
     * @param list 排序的容器
     */
    public <T extends Comparable<T>> void visit(final List<T> list) {
        if (list != null) {
            // Sorts in place. Null elements make the natural-order comparison throw.
            Collections.sort(list);
        }
    }
    /**无状态静态对象*/
    public static final NAlgSort INSTANCE = new NAlgSort();
}

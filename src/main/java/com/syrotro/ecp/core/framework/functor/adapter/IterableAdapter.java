package com.syrotro.ecp.core.framework.functor.adapter;

import java.util.Iterator;

/**
 * 简单的从数组到iterable的适配器
 */
public final class IterableAdapter {
	/**
	 * 构造函数
	 */
	private IterableAdapter() {
    }

    /**
     * 将对象数组转换为iterable对象
     * @param <E> 数组类型
     * @param arrays 原始数组
     * @return iterable
     */
    public static <E> Iterable<E> iterable(final E[] arrays) {
        return new Iterable<E>(){
            public Iterator<E> iterator() {
                // Each call makes a new iterator starting at 0 over the same array, so separate
                // loops do not share a position.
                return new ArrayIterator<E>(arrays);
            }
        };
    }
}

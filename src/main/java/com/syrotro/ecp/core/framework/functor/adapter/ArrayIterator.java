package com.syrotro.ecp.core.framework.functor.adapter;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * 简单的从数组到迭代器的适配器
 */
public class ArrayIterator<E> implements ListIterator<E> {
    /**
     * 数组引用
     */
    private E[] array;
    
    /**
     * 当前位置
     */
    private int idx;
    
    /**
     * 最近一次的操作方向
     * null    - 尚未移动，或上次调用了添加或移除
     * true    - 上次调用了next
     * false   - 上次调用了previous
     */
    private Boolean goingForward;
    
    /**
     * 构造函数
     * @param newArray newArray
     */
    ArrayIterator(E[] newArray) {
    	// The array is not copied, so set() writes straight into the caller's array. A null array
    	// fails on the first hasNext() or next().
    	array = newArray;
    }

    /**
     * 添加元素（不支持）
     * @param o o
     */
    public void add(final E o) {
        // The direction is cleared before throwing, so a following set() fails with
        // IllegalStateException until next() or previous() is called again.
        goingForward = null;
        throw new UnsupportedOperationException();
    }

    /**
     * 是否有下一个元素
     * @return true - 有下一个元素，false - 无下一个元素
     */
    public boolean hasNext() {
        return idx < array.length;
    }

    /**
     * 是否有前一个元素
     * @return true - 有前一个元素，false - 无前一个元素
     */
    public boolean hasPrevious() {
        return idx > 0;
    }

    /**
     * 获取下一个元素
     * @return 下一个元素
     */
    public E next() {
        if (idx >= array.length) {
        	throw new NoSuchElementException();
        }
        goingForward = Boolean.TRUE;
        return array[idx++];
    }

    /**
     * 下一个元素位置
     * @return 下一个元素位置
     */
    public int nextIndex() {
        return idx;
    }

    /**
     * 上一个元素
     * @return 上一个元素
     */
    public E previous() {
        if (idx <= 0) {
        	throw new NoSuchElementException();
        }
        goingForward = Boolean.FALSE;
        return array[--idx];
    }

    /**
     * 上一个元素位置
     * @return 上一个元素位置
     */
    public int previousIndex() {
        // Returns -1 at the start, as ListIterator requires.
        return idx - 1;
    }

    /**
     * 移除当前元素（不支持）
     */
    public void remove() {
        goingForward = null;
        throw new UnsupportedOperationException();
    }

    /**
     * 替换最近一次next或previous返回的元素
     * @param value value
     */
    public void set(final E value) {
        if (goingForward == null) {
        	throw new IllegalStateException();
        }

        // If the last use was next(), then set the previously
        // returned element
        if (goingForward) {
        	// After next(), idx is one past the returned element: next() returning array[2] leaves
        	// idx at 3. After previous(), idx already points at the returned element.
        	array[idx - 1] = value;
        } else {
        	array[idx] = value;
        }
    }
}

/*
 * Tests one T value and answers true or false.
 */
package com.syrotro.necp.core.service.function;

public interface Predicate<T>{

    /**
     * 功能描述:
     * 定义一个抽象方法，接收一个T类型的参数，
     * 并返回一个boolean值
     */
    boolean test(T t);
}

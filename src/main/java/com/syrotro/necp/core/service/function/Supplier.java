/*
 * Produces a T value on demand without taking any input.
 */
package com.syrotro.necp.core.service.function;

public interface Supplier<T> {
    /**
     * 功能描述:
     * 定义一个抽象方法，不需要接收任何的参数
     * 返回一个T类型的参数。
     */
    T get();
}

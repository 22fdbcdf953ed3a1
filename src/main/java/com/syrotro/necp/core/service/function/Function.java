/*
 * Maps one T value to an R result through apply.
 */
package com.syrotro.necp.core.service.function;

public interface Function<T,R> {  
    /** 
     * 功能描述: 
     * 定义一个抽象的apply方法，接收一个T类型的参数， 
     * 并返回一个R类型的参数。 
     * 
     */  
    R apply(T t);  
}

/*
 * Callback that takes one value of type T and returns nothing.
 */
package com.syrotro.necp.core.service.function;

public interface Consumer<T> {

    void accept(T t);

}

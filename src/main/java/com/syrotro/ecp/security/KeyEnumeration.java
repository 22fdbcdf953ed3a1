/*
 * Adapts an Iterator of field names to the Enumeration interface, delegating each call to the
 * wrapped iterator. The iterator is consumed as elements are read, and nextElement throws
 * NoSuchElementException once it is exhausted.
 */
package com.syrotro.ecp.security;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <pre>
 * 功能说明：
 * 将字段名称的迭代器包装为Enumeration
 * </pre>
 */
public class KeyEnumeration implements Enumeration<String> {
    private Iterator<String> keys;

    public KeyEnumeration(Iterator<String> keyIt) {
        super();
        keys = keyIt;
    }

    /** 
     * 功能：hasMoreElements <br>
     * @see java.util.Enumeration#hasMoreElements()
     */
    @Override
    public boolean hasMoreElements() {
        return keys.hasNext();
    }

    /** 
     * 功能：nextElement <br>
     * @see java.util.Enumeration#nextElement()
     */
    @Override
    public String nextElement() {
        if (keys.hasNext()) {
            return keys.next();
        }
        throw new NoSuchElementException();
    }
}

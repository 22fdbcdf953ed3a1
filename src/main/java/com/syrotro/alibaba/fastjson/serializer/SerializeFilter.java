/*
 * Empty marker interface extended by the name, property, pre-property and value filters.
 */
package com.syrotro.alibaba.fastjson.serializer;

public interface SerializeFilter {
}

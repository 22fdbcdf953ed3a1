/*
 * Serializer that also reports the set of types it handles.
 */
package com.syrotro.alibaba.fastjson.serializer;

import java.lang.reflect.Type;
import java.util.Set;

public interface AutowiredObjectSerializer extends ObjectSerializer {

	Set<Type> getAutowiredFor();
}

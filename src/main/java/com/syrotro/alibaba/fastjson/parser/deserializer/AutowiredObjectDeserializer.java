/*
 * Deserializer that also reports the set of types it handles.
 */
package com.syrotro.alibaba.fastjson.parser.deserializer;

import java.lang.reflect.Type;
import java.util.Set;

public interface AutowiredObjectDeserializer extends ObjectDeserializer {

	Set<Type> getAutowiredFor();
}

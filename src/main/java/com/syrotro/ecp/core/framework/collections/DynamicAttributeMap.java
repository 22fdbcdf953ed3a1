/*
 * A HashMap from string keys to values of any type.
 */
package com.syrotro.ecp.core.framework.collections;

import java.util.HashMap;

public class DynamicAttributeMap extends HashMap<String,Object>{

	private static final long serialVersionUID = 1L;

}

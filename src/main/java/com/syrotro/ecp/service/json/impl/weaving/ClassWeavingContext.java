/*
 * Holds the JSON member names that ClassWeaving writes or checks, such as the original-values key
 * and the class-name key.
 */
package com.syrotro.ecp.service.json.impl.weaving;

public final class ClassWeavingContext {
	public static final String CHANGE_FIELD_NAME = "_oldValue";
	public static final String CHANGE_FIELD_MAINLIST = "list";
	public static final String CHANGE_FIELD_DELETELIST = "deleteList";
	
	public static final String CLASS_NAME = "jcls";

	private ClassWeavingContext() {
		
	}
}

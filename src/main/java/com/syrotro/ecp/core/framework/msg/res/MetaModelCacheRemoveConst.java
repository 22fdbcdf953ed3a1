/*
 * Constant holder for the metamodel cache-removal message topic; not instantiable.
 */
package com.syrotro.ecp.core.framework.msg.res;

public final class MetaModelCacheRemoveConst {
	private MetaModelCacheRemoveConst() {

	}

	/**
	 * 发布主题
	 */
	public static final String MESSAGE_TOPIC_NAME_RESEIVE = "METAMODEL_CACHEREMOVE_SEND";
}

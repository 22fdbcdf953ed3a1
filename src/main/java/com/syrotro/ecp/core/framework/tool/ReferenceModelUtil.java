/*
 * Static helpers for reference models. An entity value class counts as a reference model when its
 * Topic annotation has publishRM set, whether checked directly on an object or after resolving a
 * classId and typeId to a class through TopicExtAccess. Id-pair lookups go to a lazily created
 * ReferenceModelImpl, and cache entries are keyed "classId_typeId".
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.core.framework.internal.ReferenceModelImpl;
import com.syrotro.ecp.core.framework.internal.access.TopicExtAccess;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.StringUtil;

public final class ReferenceModelUtil implements IEcpToolLogic {
    
    /**
     * Created on the first getImpl call and reused afterwards.
     */
    private static ReferenceModelImpl impl;
    private static final String CACHE_NAME = "referenceModel";
    private static final String CACHE_KEY_ClASSID = "referencemodel";
    private static final String CACHE_KEY_TYPEID = "cache";
    
    private static final String UNDERLINE = "_";
    
	private ReferenceModelUtil() {
	    
	}
	
	/**
	 * Returns the "referenceModel" cache, which is a different cache from the one
	 * clearReferenceModelCache removes from.
	 */
	public static ICache<String,Object> getCache() {
        return EcpService.getCacheService(CACHE_NAME);
    }

	public static String[] getReferenceClassIdAndTypeId(String classId, String typeId) {
	    return getImpl().getReferenceClassIdAndTypeId(classId, typeId);
	}
	
	private static String getKey(String classId, String typeId) {
	    // For example, "gris.org" and "ecp" give "gris.org_ecp".
	    return new StringBuilder(classId).append(UNDERLINE).append(typeId).toString();
	}
	
	public static void clearReferenceModelCache(String classId, String typeId) {
	    String key = getKey(classId, typeId);
	    // The cache name is built by genCacheName from "referencemodel" and "cache".
	    ICache<String, String[]> cache = EcpService.getCacheService(StringUtil.genCacheName(CACHE_KEY_ClASSID, CACHE_KEY_TYPEID));
	    cache.remove(key);
	}
	
	public static boolean isReferenceModel(AbstractValueObject obj) {
		Topic topic = obj.getClass().getAnnotation(Topic.class);
		if(topic != null) {
			return topic.publishRM();
		} else {
			return false;
		}
	}
	
	public static boolean isReferenceModel(String classId, String typeId) {
	    // An empty id, an unresolved class or a missing Topic annotation each yield false.
	    if(StringUtil.isEmptyString(classId) || StringUtil.isEmptyString(typeId)) {
            return false;
        } else {
            Class<?> voClass = TopicExtAccess.getEntityClass(classId, typeId);
            if(voClass != null) {
                Topic voTopic = voClass.getAnnotation(Topic.class);
                if(voTopic != null) {
                    return voTopic.publishRM();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
	}
	
	public static Class<?> getReferenceModelSuperclass(AbstractValueObject obj) {
		// Returns the direct superclass for a reference-model object and null otherwise.
		if(isReferenceModel(obj)) {
			return obj.getClass().getSuperclass();
		} else {
			return null;
		}
	}
	
	private static ReferenceModelImpl getImpl() {
	    if(impl == null) {
	        impl = new ReferenceModelImpl();
	    }
	    return impl;
	}
}

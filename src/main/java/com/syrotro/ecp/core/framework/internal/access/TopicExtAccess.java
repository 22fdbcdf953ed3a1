/*
 * Resolves a VO class (getEntityClass) or a PO class (getPOEntityClass) from a class id and a type
 * id. Each method tries several lookups in a fixed order against a shared static map and stops at
 * the first hit. The order is an exact key, then a key rebuilt from the reference model returned
 * by ReferenceModelUtil, then a wildcard key with one "*" per type-id segment, then every cached
 * key tried as a regular expression. When all of these fail, the base class AbstractValueObject or
 * AbstractEntity is returned, so neither method returns null.
 */
package com.syrotro.ecp.core.framework.internal.access;

import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.ExtensionDescModel;
import com.syrotro.ecp.core.framework.tool.ReferenceModelUtil;
import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 主题访问器,用于主题类引用查找
 *
 */
public final class TopicExtAccess {

	public static Map<String, Class<?>> classCache = new ConcurrentHashMap<String, Class<?>>();
	public final static Map<String, Class<?>> poClassCache = new ConcurrentHashMap<String, Class<?>>();	
	public static Map<String, ExtensionDescModel> voDescCache = new ConcurrentHashMap<String, ExtensionDescModel>();
	public static Map<String, ExtensionDescModel> poDescCache = new ConcurrentHashMap<String, ExtensionDescModel>();	
	

	/**
	 * Swaps in a whole new map instead of merging into the old one; later lookups and
	 * addEntityClass use the new map.
	 */
	public static void setClassCache(Map<String, Class<?>> newclassCache) {
		TopicExtAccess.classCache = newclassCache;
	}

	/**
	 * Upper-casing means an exact hit needs a stored key that is itself upper case; e.g. classId
	 * "gris.file" and typeId "temp" give "GRIS.FILE_TEMP".
	 */
	private static String getKey(String classId,String typeId){
		return (classId + "_" + typeId).toUpperCase();
	}
	
	public static Class<?> getEntityClass(String classId,String typeId){
		Class<?> result = null;
		
		//首先进行全匹配查找
		String key = getKey(classId,typeId);
		result = classCache.get(key);
		//全匹配查找未找到的情况下再进行参考模型查找
		if(result == null){
			// typeId must not be null from here on. For "file.temp", pos is 4 and the reference
			// ids are looked up for "file" alone, then ".temp" is appended to the reference type
			// id, so ids {"x","y"} give the key "X_Y.TEMP".
			int pos = typeId.indexOf(".");
			//当typeId为大类下的小类时(如gris.file.temp)，先找到参考模型的ClassId和typeId，然后将其相同部分作为key
			if(pos > 0){
				String mainTypeId = typeId.substring(0,pos);
				String[] ids = ReferenceModelUtil.getReferenceClassIdAndTypeId(classId,mainTypeId);
				if(null!=ids && ids.length>=2){
					key = getKey(ids[0],ids[1]+typeId.substring(pos, typeId.length()));
					result = classCache.get(key);
				}
			}else{
				String[] ids = ReferenceModelUtil.getReferenceClassIdAndTypeId(classId,typeId);
				if(null!=ids&&ids.length>=2){
					key = getKey(ids[0],ids[1]);
					result = classCache.get(key);
				}
			}
		}
		
		//尝试参数化进行匹配
		if(result == null){
			// One "*" is added per dot-separated segment, so "a.b.c" gives "*.*.*"; for gris.ywdj
			// the loop stops at i == 2, so "a.b.c.d" yields "GRIS.YWDJ_*.*.*" rather than four
			// stars.
			StringBuffer sbMatcher = new StringBuffer();
			sbMatcher.append("*");
			String[] arrTypeId = typeId.split("\\.");
			for (int i=1;i<arrTypeId.length;i++) {
				sbMatcher.append(".").append("*");
				//gris.ywdj 只匹配到第二级小类
				if((StringUtil.isEqualsIgnoreCase(classId, "gris.ywdj") ||StringUtil.isEqualsIgnoreCase(classId, "gris.ywdj")) 
					&& i==2){
					break;
				}
			}
			key = getKey(classId,sbMatcher.toString());
			result = classCache.get(key);
		}
		//将缓存中的键作为正则表达式逐个匹配
		if(result == null){
			// Here key is always the wildcard key built above, and each stored key is a pattern
			// that must match all of it; the first hit in the map's iteration order wins, and the
			// catch-all "*_*" key is never tried.
			for (Map.Entry<String, Class<?>> entry : classCache.entrySet()) {  
				String extItemKey = entry.getKey(); 
				String allType= "*_*";
				if (extItemKey.equals(allType)) continue;
				if(key.matches(extItemKey)){
					result = entry.getValue();
					break;
				}
			}
		}
		
		//当未找到时则返回默认的AbstractValueObject
		if(result == null){
			result = AbstractValueObject.class;
		}
		
		return result;
	}
	
	/**
	 * Follows the same lookup order as getEntityClass, but against poClassCache, and falls back to
	 * AbstractEntity.
	 */
	public static Class<?> getPOEntityClass(String classId, String typeId) {
		Class<?> result = null;
		
		//首先进行全匹配查找
		String key = getKey(classId,typeId);
		result = poClassCache.get(key);
		//全匹配查找未找到的情况下再进行参考模型查找
		if(result == null){
			int pos = typeId.indexOf(".");
			//当typeId为大类下的小类时(如gris.file.temp)，先找到父类型参考模型的ClassId和typeId及子类型的相同部分作为key
			if(pos > 0){
				String mainTypeId = typeId.substring(0,pos);
				String[] ids = ReferenceModelUtil.getReferenceClassIdAndTypeId(classId,mainTypeId);
				if(null!=ids && ids.length>=2){
					key = getKey(ids[0],ids[1]+typeId.substring(pos, typeId.length()));
					result = poClassCache.get(key);
				}
			}else{
				String[] ids = ReferenceModelUtil.getReferenceClassIdAndTypeId(classId,typeId);
				if(null!=ids&&ids.length>=2){
					key = getKey(ids[0],ids[1]);
					result = poClassCache.get(key);
				}
			}
		}
		
		//尝试参数化进行匹配
		if(result == null){
			StringBuffer sbMatcher = new StringBuffer();
			sbMatcher.append("*");
			String[] arrTypeId = typeId.split("\\.");
			for (int i=1;i<arrTypeId.length;i++) {
				sbMatcher.append(".").append("*");
				//gris.ywdj 只匹配到第二级小类
				if(StringUtil.isEqualsIgnoreCase(classId, "gris.ywdj")
					&& i==2){
					break;
				}
			}
			key = getKey(classId,sbMatcher.toString());
			result = poClassCache.get(key);
		}
		//将缓存中的键作为正则表达式逐个匹配
		if(result == null){
			for (Map.Entry<String, Class<?>> entry : poClassCache.entrySet()) {  
				String extItemKey = entry.getKey(); 
				String allType= "*_*";
				if (extItemKey.equals(allType)) continue;
				if(key.matches(extItemKey)){
					result = entry.getValue();
					break;
				}
			}
		}
		
		//当未找到时则返回默认的AbstractEntity
		if(result == null){
			result = AbstractEntity.class;
		}
		
		return result;
	}
	
	
	/**
	 * 向VO类缓存中加入类
	 */
	public static void addEntityClass(String key, Class<?> cls) {
		// The key is stored exactly as given, so for an exact hit the caller must pass it already
		// in the upper-case form that getKey builds.
		classCache.put(key, cls);		
	}

	
}

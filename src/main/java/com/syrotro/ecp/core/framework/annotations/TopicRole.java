/*
 * Keeps static, process-wide registries that bind service classes to topic keys built from a
 * classId and a typeId, along with ExtensionDescModel description records for each binding.
 * Registration goes through registerServiceTopic, either from explicit names or from a
 * @Topic-annotated class; it appends an interface/class name pair to topicCache and records a
 * CONTEXT description. OSGi services are described separately through registerOSGIServiceTopic.
 * getServiceName, getManagerContext and getQueryContext read topicCache and fall back from the
 * exact key to the ids from ReferenceModelUtil, then to classId_*, then to *_*. Lookups only see
 * what was appended earlier, so services must be registered before they can be found.
 */
package com.syrotro.ecp.core.framework.annotations;

import com.syrotro.ecp.core.framework.domain.IGeneralContext;
import com.syrotro.ecp.core.framework.domain.IGeneralDynamicContext;
import com.syrotro.ecp.core.framework.domain.IGeneralDynamicQueryContext;
import com.syrotro.ecp.core.framework.domain.IGeneralQueryContext;
import com.syrotro.ecp.core.framework.domain.IRole;
import com.syrotro.ecp.core.framework.model.ExtensionDescModel;
import com.syrotro.ecp.core.framework.tool.ReferenceModelUtil;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.OSGiUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
* @ClassName: TopicRole 
* @Description: Topic服务的注册与查找
*
 */
public final class TopicRole implements IRole {

	private static IEcpLog log = EcpLogFactory.getLog(TopicRole.class);
	/**
	 * Maps the uppercase classId_typeId key to a flat list of name pairs, each appended as
	 * interface name then implementation class name. Indexes 0 and 1 therefore hold the first
	 * registration's pair, which the lookups read by position.
	 */
	private static Map<String,List<String>> topicCache = new ConcurrentHashMap<String,List<String>>();
	/**
	 * Uses the same key and pair layout as topicCache, but holds the interface Class and service
	 * Class objects. Only the annotation-based registration fills it.
	 */
	private static Map<String,List<Object>> topicClassCache = new ConcurrentHashMap<String,List<Object>>();
	/**
	 * Description records grouped per topic key, then per interface name. A repeated registration
	 * appends another record rather than replacing one.
	 */
	private static Map<String,Map<String,List<ExtensionDescModel>>> topicExtensionServiceDescCache = new ConcurrentHashMap<String,Map<String,List<ExtensionDescModel>>>();
	/**
	 * Description records for OSGi services, keyed by interface name alone and filled only through
	 * registerOSGIServiceTopic.
	 */
	private static Map<String,List<ExtensionDescModel>> osgiExtensionServiceDescCache = new ConcurrentHashMap<String,List<ExtensionDescModel>>();

	/**
	 * Holds only static state, so construction is blocked.
	 */
	private TopicRole(){}
	
	/**
	 * 
	* 方法描述：注册服务Topic，以classId+typeId为Key
	* @param topicClassId
	* @param topicTypeid
	* @param serviceClassName
	* @param serviceInterfaceName
	* @param resourcePath
	* @param extensionServiceDesc
	 */
	public static void registerServiceTopic(String topicClassId,String topicTypeid,String serviceClassName,String serviceInterfaceName,String resourcePath,ExtensionServiceDesc extensionServiceDesc) {
		// Without both ids no key can be built, so the call returns without recording anything.
		if(StringUtil.isEmpty(topicClassId) || StringUtil.isEmpty(topicTypeid)){
			return;
		}
		String key = getKey(topicClassId, topicTypeid);
		List<String> cacheContextList = null;
		// An empty interface name also drops the registration before anything is cached, so no
		// description is recorded either.
		if(StringUtil.isEmpty(serviceInterfaceName)){
			return;
		}
		// Registering the same key again appends a second pair to the existing list. The first
		// registration keeps positions 0 and 1 and remains the one that lookups by position
		// return.
		cacheContextList = topicCache.get(key);
		if (cacheContextList == null){
			cacheContextList = new ArrayList<String>();
		}
		// The order matters: interface first and class second, because getServiceName reads index
		// 0 and the context lookups read index 1.
		cacheContextList.add(serviceInterfaceName);
		cacheContextList.add(serviceClassName);
		topicCache.put(key, cacheContextList);
		registerServiceDescTopic(serviceClassName,key,serviceInterfaceName, resourcePath, extensionServiceDesc);
	}

	
	/**
	 * 
	* 方法描述：注册服务Topic，以classId+typeId为Key
	* @param serviceClass
	 */
	public static void registerServiceTopic(Class<?> serviceClass) {
		// Classes without @Topic are ignored. Because @Topic is @Inherited, a subclass of an
		// annotated class is registered under its parent's key.
		Topic topic = serviceClass.getAnnotation(Topic.class);
		if(topic != null){
			String key = getKey(topic.classId(), topic.typeId());
			// Only the first declared interface is bound, and a class that declares none is
			// skipped entirely. getInterfaces does not report interfaces implemented only by a
			// superclass.
			if(serviceClass.getInterfaces().length==0)return;
			String contextInterface = serviceClass.getInterfaces()[0].getName();
			List<String> cacheContextList = null;
			cacheContextList = topicCache.get(key);
			if (cacheContextList == null){
				cacheContextList = new ArrayList<String>();
			}
			cacheContextList.add(contextInterface);
			cacheContextList.add(serviceClass.getName());
			topicCache.put(key, cacheContextList);
			List<Object> cacheContextClassList = null;
			cacheContextClassList = topicClassCache.get(key);
			if (cacheContextClassList == null){
				cacheContextClassList = new ArrayList<Object>();
			}
			// Stores the Class objects in the same interface-then-class order as the name pairs in
			// topicCache.
			cacheContextClassList.add(serviceClass.getInterfaces()[0]);
			cacheContextClassList.add(serviceClass);
			topicClassCache.put(key, cacheContextClassList);
			registerServiceDescTopic(serviceClass,key,contextInterface);
		}
	}

	
	/**
	 * 
	* 方法描述：注册Context 服务的Topic文档
	* @param serviceClassName
	* @param key
	* @param serviceInterfaceName
	* @param resourcePath
	* @param extensionServiceDesc
	 */
	private static void registerServiceDescTopic(String serviceClassName,String key,String serviceInterfaceName,String resourcePath,ExtensionServiceDesc extensionServiceDesc){
		// Builds one CONTEXT description whose id is the topic key and whose extension key is the
		// interface name.
		ExtensionDescModel extensionDescModel = new ExtensionDescModel();  
		extensionDescModel.setExtensionPoint("CONTEXT");  
		extensionDescModel.setExtensionId(key);
		extensionDescModel.setExtensionKey(serviceInterfaceName);
		// resourcePath is the default business domain, and a non-empty businessDomain on the
		// annotation replaces it. For example, resourcePath "/lib/a.jar" with businessDomain
		// "order" ends as "order".
		extensionDescModel.setBusinessDomain(resourcePath);
		if (extensionServiceDesc!=null){
			if (StringUtil.isNotEmptyString(extensionServiceDesc.businessDomain())){
				extensionDescModel.setBusinessDomain(extensionServiceDesc.businessDomain());
			}
			extensionDescModel.setCaption(extensionServiceDesc.caption());
			extensionDescModel.setCreateUser(extensionServiceDesc.createUser());
			extensionDescModel.setDescription(extensionServiceDesc.description());
			extensionDescModel.setHelpUrl(extensionServiceDesc.helpUrl());
			extensionDescModel.setReviewer(extensionServiceDesc.reviewer());
			extensionDescModel.setDevVersion(extensionServiceDesc.devVersion());
		}
		extensionDescModel.setSource(serviceClassName); 
		// Creates the per-key map and the per-interface list on first use. Each list is wrapped by
		// Collections.synchronizedList, so every add is synchronized on that list.
		Map<String,List<ExtensionDescModel>> contextMap = topicExtensionServiceDescCache.get(key);
		if (contextMap == null){
			contextMap = new ConcurrentHashMap<String, List<ExtensionDescModel>>();
			topicExtensionServiceDescCache.put(key, contextMap);
		}
		List<ExtensionDescModel> contextList = contextMap.get(serviceInterfaceName);
		if (contextList==null){
			contextList = Collections.synchronizedList(new ArrayList<ExtensionDescModel>());
			contextMap.put(serviceInterfaceName, contextList);
		}
		contextList.add(extensionDescModel);
	}
	
	
	/**
	 * 
	* 方法描述：注册Context 服务的Topic文档
	* @param serviceClass
	* @param key
	* @param contextInterface
	 */
	private static void registerServiceDescTopic(Class<?> serviceClass,String key,String contextInterface){
		ExtensionDescModel extensionDescModel = new ExtensionDescModel();  
		extensionDescModel.setExtensionPoint("CONTEXT");  
		extensionDescModel.setExtensionId(key);
		extensionDescModel.setExtensionKey(contextInterface);
		// Defaults the business domain to the path of the jar or directory the class was loaded
		// from. A non-empty businessDomain from @ExtensionServiceDesc overrides it below.
		extensionDescModel.setBusinessDomain(serviceClass.getProtectionDomain().getCodeSource().getLocation().getPath());
		ExtensionServiceDesc extensionServiceDesc = serviceClass.getAnnotation(ExtensionServiceDesc.class);
		if (extensionServiceDesc!=null){
			if (StringUtil.isNotEmptyString(extensionServiceDesc.businessDomain())){
				extensionDescModel.setBusinessDomain(extensionServiceDesc.businessDomain());
			}
			extensionDescModel.setCaption(extensionServiceDesc.caption());
			extensionDescModel.setCreateUser(extensionServiceDesc.createUser());
			extensionDescModel.setDescription(extensionServiceDesc.description());
			extensionDescModel.setHelpUrl(extensionServiceDesc.helpUrl());
			extensionDescModel.setReviewer(extensionServiceDesc.reviewer());
			extensionDescModel.setDevVersion(extensionServiceDesc.devVersion());
		}
		extensionDescModel.setSource(serviceClass.getName());
		Map<String,List<ExtensionDescModel>> contextMap = topicExtensionServiceDescCache.get(key);
		if (contextMap == null){
			contextMap = new ConcurrentHashMap<String, List<ExtensionDescModel>>();
			topicExtensionServiceDescCache.put(key, contextMap);
		}
		List<ExtensionDescModel> contextList = contextMap.get(contextInterface);
		if (contextList==null){
			contextList = Collections.synchronizedList(new ArrayList<ExtensionDescModel>());
			contextMap.put(contextInterface, contextList);
		}
		contextList.add(extensionDescModel);
	}
	
	/**
	 * 
	* 方法描述：注册OSGi服务Topic
	* @param interfaceName
	* @param extensionDescModel
	 */
	public static void registerOSGIServiceTopic(String interfaceName,ExtensionDescModel extensionDescModel) {
		// Each call appends, so registering the same interface twice yields two records in its
		// list.
		List<ExtensionDescModel> contextList = null;
		contextList = osgiExtensionServiceDescCache.get(interfaceName);
		if (contextList==null){
			contextList = Collections.synchronizedList(new ArrayList<ExtensionDescModel>());
			osgiExtensionServiceDescCache.put(interfaceName, contextList);
		}
		contextList.add(extensionDescModel);
	}

	/**
	 * Returns the live cache rather than a copy, so callers see later registrations and any change
	 * they make alters the registry.
	 */
	public static Map<String, Map<String, List<ExtensionDescModel>>> getTopicExtensionServiceDesc() {
		return topicExtensionServiceDescCache;
	}
	
	/**
	 * Also returns the live map, shared with callers in the same way as the topic description
	 * getter.
	 */
	public static Map<String, List<ExtensionDescModel>> getOsgiExtensionServiceDesc() {
		return osgiExtensionServiceDescCache;
	}
	
	/**
	 * Uppercasing makes keys case-insensitive: ("order", "sale") and ("ORDER", "Sale") both give
	 * "ORDER_SALE". A null id becomes the text "NULL".
	 */
	private static String getKey(String classId,String typeId){
		return (classId+"_"+typeId).toUpperCase();
	}
	
	/**
	 * 
	* 方法描述：根据classId与typeId获取cache的服务名称
	* @param classId
	* @param typeId
	* @return
	 */
	public static String getServiceName(String classId,String typeId){
		// Returns the interface name at index 0 of the first key that has one. It tries the exact
		// key, then the ReferenceModelUtil ids (used only if at least two come back), then
		// classId_*, then *_*, and returns an empty string when none match.
		String key = getKey(classId, typeId);
		String serviceName = "";
		List<String> contextList = topicCache.get(key);
		if (contextList != null && contextList.size()>0)serviceName = topicCache.get(key).get(0);
		if (StringUtil.isEmptyString(serviceName)){
			String[] ids = ReferenceModelUtil.getReferenceClassIdAndTypeId(classId, typeId);
			if(ids != null && ids.length >= 2){
				key = getKey(ids[0], ids[1]);
				contextList = topicCache.get(key);
				if (contextList != null && contextList.size()>0)serviceName = contextList.get(0);
			}
		}
		if (StringUtil.isEmptyString(serviceName)){
			key = getKey(classId, "*");
			contextList = topicCache.get(key);
			if (contextList != null && contextList.size()>0)serviceName = contextList.get(0);
		}
		if (StringUtil.isEmptyString(serviceName)){
			key = getKey("*", "*");
			contextList = topicCache.get(key);
			if (contextList != null && contextList.size()>0)serviceName = contextList.get(0);
		}
		return serviceName;
	}
	
	
	/**
	 * 
	* 方法描述：根据classId与typeId获取场景类
	* @param classId
	* @param typeId
	* @return
	 */
	public static Object getManagerClassContext(String classId,String typeId){
		String contextName = null;
		Object contextClass = null;
		// Resolves the class name at index 1 through OSGiUtil.getSpringBean. Unlike the other
		// lookups it has no wildcard fallback, and it returns null when nothing is found.
		String key = getKey(classId, typeId);
		List<String> cacheContextList = topicCache.get(key);
		if (cacheContextList != null && cacheContextList.size()>0){
			contextName = cacheContextList.get(1);
			contextClass = OSGiUtil.getSpringBean(contextName);
		}
		// The reference ids are tried only when the exact key is absent. An exact key whose bean
		// lookup returns null ends the search with null.
		if (cacheContextList == null){
			String[] ids = ReferenceModelUtil.getReferenceClassIdAndTypeId(classId, typeId);
			if(ids != null && ids.length >= 2){
				classId = ids[0];
				typeId = ids[1];
				key = getKey(classId, typeId);
				cacheContextList = topicCache.get(key);
				if (cacheContextList != null && cacheContextList.size()>0){
					contextName = cacheContextList.get(1);
					contextClass = OSGiUtil.getSpringBean(contextName);
				}
			}
		}
		return contextClass;
	}
	
	/**
	 * 
	* 方法描述：根据classId与typeId获取业务场景实例，获取顺序： classId_typeId 引用的classId_typeId classId_* *_*
	* @param classId
	* @param typeId
	* @return
	 */
	public static Object getManagerContext(String classId,String typeId){
		Object context = null ;
		// Only a null result moves the search on, so a key that exists but resolves to no general
		// context still falls through to the next key. For "order" and "sale" the keys tried are
		// ORDER_SALE, the referenced pair, ORDER_*, then *_*.
		String key = getKey(classId, typeId);
		context = getGeneralContext(key, topicCache);
		if (context == null){
			String[] ids = ReferenceModelUtil.getReferenceClassIdAndTypeId(classId, typeId);
			if(ids != null && ids.length >= 2){
				String genKey = getKey(ids[0], ids[1]);
				context = getGeneralContext(genKey, topicCache);
			}
		}
		if (context == null){
			String genKey = getKey(classId, "*");
			context = getGeneralContext(genKey, topicCache);
		}
		if (context == null){
			String allKey = getKey("*", "*");
			context = getGeneralContext(allKey, topicCache);
		}
		return context;
	}
	
	/**
	 * 
	* 方法描述：按key从缓存中查找业务场景服务
	* @param key
	* @param cache
	* @return
	 */
	private static Object getGeneralContext(String key,Map<String,List<String>> cache){
		List<String> cacheContextList = cache.get(key);
		if (cacheContextList != null && cacheContextList.size()>0){
			// The text after the first underscore chooses the path, so an underscore inside
			// classId shifts it: key "A_B_C" yields "B_C". An empty remainder, as in key "ORDER_",
			// returns null.
			String typeIdFK = key.substring(key.indexOf('_')+1);
			if (StringUtil.isNotEmptyString(typeIdFK)){
				if (!typeIdFK.equals("*")){
					// Derives a bean name from the class name at index 1 by taking its simple name
					// and lowercasing the first letter, so "com.x.OrderContextImpl" becomes
					// "orderContextImpl". Every registration appends a full pair, so index 1
					// exists.
					String[] strs = cacheContextList.get(1).split("\\.");
					String beanAllName = strs[strs.length - 1];
					String beanName = beanAllName.substring(0, 1).toLowerCase().concat(beanAllName.substring(1, beanAllName.length()));
					if(log.isInfoEnabled()){
						log.info("typeId为" + typeIdFK + "获取到场景类beanName为："+beanName);
					}
				    Object contextService = OSGiUtil.getService(beanName); 
					// A found service that implements neither IGeneralContext nor
					// IGeneralDynamicContext is treated as missing and yields null.
					if (contextService != null && (contextService instanceof IGeneralContext || contextService instanceof IGeneralDynamicContext) ){
						return contextService;
					}
				}else{
					// For wildcard keys, every cached name, interface and class alike, is passed
					// to OSGiUtil.getService as it is, without bean-name conversion. The first
					// matching general context wins.
					for (String contextName:cacheContextList){
						Object service = OSGiUtil.getService(contextName); 
						if (service != null && (service instanceof IGeneralContext || service instanceof IGeneralDynamicContext) ){
							return service;
						}
					}
				}
			}
		}else{
			return null;
		}
		return null;
	}
	
	
	/**
	 * 
	* 方法描述：根据classId与typeId获取查询场景实例，获取顺序： classId_typeId 引用的classId_typeId classId_* *_*
	* @param classId
	* @param typeId
	* @return
	 */
	public static Object getQueryContext(String classId,String typeId){
		Object context = null ;
		// Uses the same fallback chain as getManagerContext, but goes through
		// getGeneralQueryContext, so only query contexts are returned.
		String key = getKey(classId, typeId);
		context = getGeneralQueryContext(key, topicCache);
		if (context == null){
			String[] ids = ReferenceModelUtil.getReferenceClassIdAndTypeId(classId, typeId);
			if(ids != null && ids.length >= 2){
				String genKey = getKey(ids[0], ids[1]);
				context = getGeneralQueryContext(genKey, topicCache);
			}
		}
		if (context == null){
			String genKey = getKey(classId, "*");
			context = getGeneralQueryContext(genKey, topicCache);
		}
		if (context == null){
			String allKey = getKey("*", "*");
			context = getGeneralQueryContext(allKey, topicCache);
		}
		return context;
	}
	
	/**
	 * 
	* 方法描述：按key从缓存中查找查询场景服务
	* @param key
	* @param cache
	* @return
	 */
	private static Object getGeneralQueryContext(String key,Map<String,List<String>> cache){
		List<String> cacheContextList = cache.get(key);
		if (cacheContextList != null && cacheContextList.size()>0){
			// Mirrors getGeneralContext step for step, including the underscore split and
			// bean-name derivation. Only the accepted types differ: IGeneralQueryContext or
			// IGeneralDynamicQueryContext.
			String typeIdFK = key.substring(key.indexOf('_')+1);
			if (StringUtil.isNotEmptyString(typeIdFK)){
				if (!typeIdFK.equals("*")){
					String[] strs = cacheContextList.get(1).split("\\.");
					String beanAllName = strs[strs.length - 1];
					String beanName = beanAllName.substring(0, 1).toLowerCase().concat(beanAllName.substring(1, beanAllName.length()));
					if(log.isInfoEnabled()){
						log.info("typeId为" + typeIdFK + "获取到场景类beanName为："+beanName);
					}
				    Object contextService = OSGiUtil.getService(beanName); 
					if (contextService != null && (contextService instanceof IGeneralQueryContext || contextService instanceof IGeneralDynamicQueryContext) ){
						return contextService;
					}
				}else{
					// The wildcard path again tries every cached name as a full name and returns
					// the first that resolves to a query context.
					for (String contextName:cacheContextList){
						Object service = OSGiUtil.getService(contextName); 
						if (service != null && (service instanceof IGeneralQueryContext || service instanceof IGeneralDynamicQueryContext) ){
							return service;
						}
					}
				}
			}
		}else{
			return null;
		}
		return null;
	}
}

/*
 * Hot-swaps new Hibernate mappings into a running SessionFactoryImpl: a temporary factory is built
 * from the new Metadata, its internal maps, persisters and named queries are merged into the live
 * factory through reflective field access via ClassUtil, and the merged persisters are re-pointed
 * at the live factory. cloneMetadata is the only entry point and fixes the order: copy the
 * metadata maps, copy the persisters, copy fetch profiles and named queries, clear the live query
 * plan cache, detach the temporary factory, then rebuild the monitor's entity name list. For a key
 * present in both factories, the new mapping's entry overwrites the live one, except collection
 * roles, which are merged. Keys known only to the live factory are kept.
 */
package com.syrotro.ecp.core.service.dataaccess.util;

import com.syrotro.ecp.core.service.dataaccess.actuator.EntityMonitorConst;
import com.syrotro.ecp.core.service.dataaccess.cons.DatabaseConst;
import com.syrotro.ecp.core.service.util.ClassUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.internal.MetadataImpl;
import org.hibernate.engine.query.spi.QueryPlanCache;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.SessionFactoryRegistry;
import org.hibernate.persister.collection.CollectionPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.tuple.NonIdentifierAttribute;
import org.hibernate.tuple.entity.EntityMetamodel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

/**
 * Holds only static helpers; the state they change is fields of the live factory, Hibernate's
 * SessionFactoryRegistry and EntityMonitorConst.ENTITY_PERSISTER_LIST.
 */
public final class SessionFactory51 
{

	private static final Logger LOGGER = LoggerFactory.getLogger(SessionFactory51.class);
	
	/**
	 * Both arguments must be Hibernate's implementation classes, SessionFactoryImpl and
	 * MetadataImpl, or the casts throw ClassCastException. The live factory stays the same
	 * instance and only its fields change, so code already holding it sees the new mappings.
	 */
	protected static void cloneMetadata(SessionFactory oldSessionFactory, Metadata newMetadata, boolean forceRefresh)
	{
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		
		SessionFactoryImpl sessionFactory = (SessionFactoryImpl)oldSessionFactory;
		MetadataImpl newmetadata = (MetadataImpl)newMetadata;
		// Building the temporary factory creates its persisters, generators and registries, which
		// are then used only as the source of the merge.
		SessionFactoryImpl newsessionFactory = (SessionFactoryImpl) newmetadata.buildSessionFactory();
		copyIdentifierGenerators(sessionFactory, newsessionFactory);
		copyFilters(sessionFactory, newsessionFactory);
		copyImports(sessionFactory, newsessionFactory);
		copyEntityNameResolvers(sessionFactory, newsessionFactory);
		copyEntityProxyInterfaceMap(sessionFactory, newsessionFactory);
		copyClassMetadata(sessionFactory, newsessionFactory);
		copyCollectionMetadata(sessionFactory, newsessionFactory);
		copyCollectionRolesByEntityParticipant(sessionFactory, newsessionFactory);
		copyCacheAccessStrategiesMap(sessionFactory, newsessionFactory);
		
		// Each new persister is re-pointed at the live factory before it is put into the live map,
		// so the persisters are copied after the plain metadata maps.
		copyEntityPersisters(sessionFactory, newsessionFactory, forceRefresh);
		copyCollectionPersisters(sessionFactory, newsessionFactory, forceRefresh);
		copyFetchProfiles(sessionFactory, newsessionFactory);
		copyNameQueryRepository(sessionFactory, newsessionFactory);
		// Query plans cached against the old mappings are dropped here.
		clearCache(sessionFactory);
		
		// After the copies, the new persisters are held by reference in both factories, so walking
		// the temporary factory's maps here re-points the same objects the live factory now uses.
		switchFactory(newsessionFactory, sessionFactory);
		// The temporary factory is not used after this, so its plan cache is released.
		clearCache(newsessionFactory);
		// Runs after the swap so the monitor list reflects the merged entity persister map.
		copyEntityPersisterMapToMonitor(sessionFactory);
		
		sessionFactory = newsessionFactory;		
		
		stopWatch.stop();
		// Timing is logged only when the whole swap takes longer than DatabaseConst.COST_THRESHOLD
		// milliseconds; faster runs leave no log line.
		if (stopWatch.getTotalTimeMillis() > DatabaseConst.COST_THRESHOLD) {
			LOGGER.info("cloneMetadata cost(ms):" + stopWatch.getTotalTimeMillis());
		}
	}
	
	/**
	 * Walks two levels of fetch arrays: the array found at attrPats on object, then the fetches
	 * array of each of its elements, and sets the session factory of each second-level fetch's
	 * fetchedAttribute. A null or non-array value at either level is skipped, so an object without
	 * fetches is left untouched. The first-level elements themselves are not written.
	 */
	private static void resetOneToManyPersisterFetchesFactory(Object object, String attrPats, SessionFactoryImpl sessionFactoryImpl) {
		Object elementData = ClassUtil.getAttribute(object, attrPats);
		if (elementData == null || !elementData.getClass().isArray()) {
			return;
		}
		Object[] elementList = (Object[])elementData;
		for (Object element : elementList) {
			Object elementData2 = ClassUtil.getAttribute(element, "fetches");
			if (elementData2 == null || !elementData2.getClass().isArray()) {
				continue;
			}
			Object[] elementList2 = (Object[])elementData2;
			for (Object element2 : elementList2) {			
				ClassUtil.setAttribute(element2, "fetchedAttribute.sessionFactory", sessionFactoryImpl);
			}
		}
	}
	
	/**
	 * Re-points the fetches of each loader held in the owner persister's loaders map; a null or
	 * non-Map value there makes this a no-op, and the map keys are not used.
	 */
	private static void resetOneToManyPersisterLoaders(CollectionPersister persister, SessionFactoryImpl sessionFactoryImpl) {
		Object loaders = ClassUtil.getAttribute(persister, "ownerPersister.loaders");
		if (loaders == null || !(loaders instanceof Map)) {
			return;
		}
		Map map = (Map)loaders;
		String attrPaths = "staticLoadQuery.rootReturn.fetches";
		Iterator<Entry<Object, Object>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Object, Object> entry = iterator.next();
			resetOneToManyPersisterFetchesFactory(entry.getValue(), "staticLoadQuery.rootReturn.fetches", sessionFactoryImpl);
		}
	}
	
	/**
	 * Sets the given factory on every listed reference a collection persister reaches: its own
	 * factory field, its initializer, and the initializer's static load query processor, alias
	 * resolution context and query spaces, followed by the initializer's element fetches and the
	 * owner persister's loaders.
	 */
	private static void resetOneToManyPersisterFactory(CollectionPersister persister, SessionFactoryImpl sessionFactoryImpl) {
		ClassUtil.setAttribute(persister, "factory", sessionFactoryImpl);
		ClassUtil.setAttribute(persister, "initializer.factory", sessionFactoryImpl);
		ClassUtil.setAttribute(persister, "initializer.staticLoadQuery.queryProcessor.factory", sessionFactoryImpl);
		ClassUtil.setAttribute(persister, "initializer.staticLoadQuery.queryProcessor.aliasResolutionContext.sessionFactory", sessionFactoryImpl);
		ClassUtil.setAttribute(persister, "initializer.staticLoadQuery.loadPlan.querySpaces.sessionFactory", sessionFactoryImpl);
		
		Object initializer = ClassUtil.getAttribute(persister, "initializer");
		String attrPaths = "staticLoadQuery.rootReturn.element.fetches";
		resetOneToManyPersisterFetchesFactory(initializer, "staticLoadQuery.rootReturn.element.fetches", sessionFactoryImpl);
		resetOneToManyPersisterLoaders(persister, sessionFactoryImpl);
	}
	
	/**
	 * Applies the per-persister reset to every collection persister registered in removeFactory; a
	 * null map means there is nothing to re-point.
	 */
	private static void resetOneToManyPersisterFactory(SessionFactoryImpl removeFactory, SessionFactoryImpl remainFacotry) {
		Map<String, CollectionPersister> persisters = removeFactory.getCollectionPersisters();
		if (persisters == null) {
			return;
		}
		Iterator<Entry<String, CollectionPersister>> iterator = persisters.entrySet().iterator();
		while(iterator.hasNext()) {
			Entry<String, CollectionPersister> entry = iterator.next();
			resetOneToManyPersisterFactory(entry.getValue(), remainFacotry);
		}
	}
	
	/**
	 * Detaches removeFactory and hands its persisters to remainFacotry. The temporary factory is
	 * first removed from Hibernate's SessionFactoryRegistry under its uuid. Then, for each of its
	 * entity persisters, the listed factory references are set to remainFacotry: the entity type
	 * scope, the metamodel, each non-identifier property, each loader's static load query parts
	 * and each attribute definition. Its collection persisters are handled last.
	 */
	private static void switchFactory(SessionFactoryImpl removeFactory, SessionFactoryImpl remainFacotry){
		String uuid = ClassUtil.getAttribute(removeFactory, "uuid").toString();
		if (uuid != null) {
			SessionFactoryRegistry.INSTANCE.removeSessionFactory(uuid, null, false, null);
		}
		Map<String, EntityPersister> map = removeFactory.getEntityPersisters();
		for(EntityPersister persister : map.values()) {
			EntityMetamodel entityMetamodel = persister.getEntityMetamodel();
			
			ClassUtil.setAttribute(persister, "entityMetamodel.entityType.scope.factory", remainFacotry);
			ClassUtil.setAttribute(persister, "entityMetamodel.sessionFactory", remainFacotry);
			Object properties = entityMetamodel.getProperties();
			// Only an array of NonIdentifierAttribute is walked; any other value leaves the
			// properties unchanged.
			if (properties != null && properties instanceof NonIdentifierAttribute[]) {
				NonIdentifierAttribute[] nonIdentifierAttributes = (NonIdentifierAttribute[])properties;
				for (NonIdentifierAttribute attribute : nonIdentifierAttributes) {
					ClassUtil.setAttribute(attribute, "sessionFactory", remainFacotry);
				}
			}
			// Each value of the loaders map gets its own factory field and those of its static
			// load query set; a null or non-Map value skips this step.
			Object loadersValue = ClassUtil.getAttribute(persister, "loaders");
			if (loadersValue != null && loadersValue instanceof Map) {
				Map<Object, Object> loaderMap = (Map)loadersValue;
				for (Object loader : loaderMap.values()) {
					ClassUtil.setAttribute(loader, "factory", remainFacotry);
					ClassUtil.setAttribute(loader, "staticLoadQuery.queryProcessor.factory", remainFacotry);
					ClassUtil.setAttribute(loader, "staticLoadQuery.queryProcessor.aliasResolutionContext.sessionFactory", remainFacotry);
					ClassUtil.setAttribute(loader, "staticLoadQuery.loadPlan.querySpaces.sessionFactory", remainFacotry);
				}
			}
			// Attribute definitions are walked only when they form an Iterable.
			Object attributeDefinitions = ClassUtil.getAttribute(persister, "attributeDefinitions");
			if (attributeDefinitions != null && attributeDefinitions instanceof Iterable) {
				for (Object attributeDefinition : (Iterable) attributeDefinitions) {
					ClassUtil.setAttribute(attributeDefinition, "sessionFactory", remainFacotry);
				}
			}			
		}
		resetOneToManyPersisterFactory(removeFactory, remainFacotry);
	}
	
	/**
	 * Re-points each collection persister of the new factory at the live factory and then puts it
	 * into the live map in place, overwriting a persister under the same key and keeping keys only
	 * the live factory has. Both maps must be non-null here.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void copyCollectionPersisters(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory, boolean forceRefresh){
		Map collectionPersisterMap = (Map)ClassUtil.getAttribute(sessionFactory, "collectionPersisters");
		Map newcollectionPersisterMap = (Map)ClassUtil.getAttribute(newsessionFactory, "collectionPersisters");
		Iterator it = newcollectionPersisterMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, CollectionPersister> entry = (Entry) it.next();
			resetOneToManyPersisterFactory(entry.getValue(), sessionFactory);
		}
		shallowCopy(newcollectionPersisterMap,collectionPersisterMap);
	}
	
	/**
	 * Only each persister's own factory field is set here; the deeper factory references are
	 * rewritten later by switchFactory. Both maps must be non-null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void copyEntityPersisters(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory, boolean forceRefresh){
		Map entityPersisterMap = (Map)ClassUtil.getAttribute(sessionFactory, "entityPersisters");
		Map newentityPersisterMap = (Map)ClassUtil.getAttribute(newsessionFactory, "entityPersisters");
		Iterator it = newentityPersisterMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, EntityPersister> entry = (Entry) it.next();
			ClassUtil.setAttribute(entry.getValue(), "factory", sessionFactory);
		}
		shallowCopy(newentityPersisterMap,entityPersisterMap);
	}
	
	/**
	 * Unlike most copies, this one uses the replacing shallowCopy; the role sets of an entity
	 * present in both factories are merged.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void copyCollectionRolesByEntityParticipant(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory){
		Map newCollectionRolesByEntityParticipant = (Map)ClassUtil.getAttribute(newsessionFactory, "collectionRolesByEntityParticipant");	
		Map collectionRolesByEntityParticipant = (Map)ClassUtil.getAttribute(sessionFactory, "collectionRolesByEntityParticipant");
		// Merging needs both maps. When the new map is null, the copy below returns without
		// change; the live map must be non-null whenever the new one is.
		if (newCollectionRolesByEntityParticipant != null && collectionRolesByEntityParticipant != null) {
			// Starting from a copy of the live map keeps the role sets of entities that only the
			// live factory knows.
			Map mergedRoles = new HashMap(collectionRolesByEntityParticipant);
			for (Object key : newCollectionRolesByEntityParticipant.keySet()) {
				Object oldRoles = mergedRoles.get(key);
				if (oldRoles != null) {
					// A fresh set is built, so the live factory's existing set is not changed; for
					// example live {Order: {Order.lines}} and new {Order: {Order.notes}} give
					// Order the set {Order.lines, Order.notes}.
					Set roles = new HashSet((Set) oldRoles);
					roles.addAll((Set) newCollectionRolesByEntityParticipant.get(key));
					mergedRoles.put(key, roles);
				}
			}
			collectionRolesByEntityParticipant = mergedRoles;
		}
		// The new map is written first and the merged map second, so merged sets win on shared
		// keys, while keys present only in the new map still come through from the first pass.
		shallowCopy(sessionFactory, "collectionRolesByEntityParticipant", newCollectionRolesByEntityParticipant, collectionRolesByEntityParticipant);
	}
	
	/**
	 * Replaces the live classMetadata field with a fresh map of the live entries overlaid by the
	 * new ones, so the new metadata wins for a key present in both; neither input map is changed.
	 */
	@SuppressWarnings("rawtypes")
	private static void copyClassMetadata(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory){
		Map newclassMetadata = (Map)ClassUtil.getAttribute(newsessionFactory, "classMetadata");
		Map classMetadata = (Map)ClassUtil.getAttribute(sessionFactory, "classMetadata");
		shallowCopy(sessionFactory, "classMetadata", classMetadata, newclassMetadata);
	}
	
	/**
	 * Same replacing merge as for class metadata, applied to the collection metadata field.
	 */
	@SuppressWarnings("rawtypes")
	private static void copyCollectionMetadata(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory) {
		Map newcollectionMetadata = (Map)ClassUtil.getAttribute(newsessionFactory, "collectionMetadata");
		Map collectionMetadata = (Map)ClassUtil.getAttribute(sessionFactory, "collectionMetadata");
		shallowCopy(sessionFactory, "collectionMetadata", collectionMetadata, newcollectionMetadata);
	}
	
	/**
	 * Merged in place: entries of the new map overwrite those of the live map under the same key.
	 */
	@SuppressWarnings("rawtypes")
	private static void copyEntityProxyInterfaceMap(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory){
		Map newentityProxyInterfaceMap = (Map)ClassUtil.getAttribute(newsessionFactory, "entityProxyInterfaceMap");
		Map entityProxyInterfaceMap = (Map)ClassUtil.getAttribute(sessionFactory, "entityProxyInterfaceMap");
		shallowCopy(newentityProxyInterfaceMap,entityProxyInterfaceMap);
	}
	
	/**
	 * Fills the live map in place and returns it; cloneMetadata does not use the result.
	 */
	@SuppressWarnings("rawtypes")
	private static Map copyCacheAccessStrategiesMap(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory){
		Map cacheAccessStrategiesMap = (Map)ClassUtil.getAttribute(sessionFactory, "cacheAccessStrategiesMap");
		Map newcacheAccessStrategiesMap = (Map)ClassUtil.getAttribute(newsessionFactory, "cacheAccessStrategiesMap");
		shallowCopy(newcacheAccessStrategiesMap,cacheAccessStrategiesMap);
		return cacheAccessStrategiesMap;
	}
	
	/**
	 * Fills the live map in place and returns it; cloneMetadata does not use the result.
	 */
	@SuppressWarnings("rawtypes")
	private static Map copyEntityNameResolvers(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory){
		Map entityNameResolvers = (Map)ClassUtil.getAttribute(sessionFactory, "entityNameResolvers");
		Map newentityNameResolvers = (Map)ClassUtil.getAttribute(newsessionFactory, "entityNameResolvers");
		shallowCopy(newentityNameResolvers,entityNameResolvers);
		return entityNameResolvers;
	}

	@SuppressWarnings("rawtypes")
	private static void copyFilters(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory) {
		Map newfilters = (Map)ClassUtil.getAttribute(newsessionFactory, "filters");
		Map filters = (Map)ClassUtil.getAttribute(sessionFactory, "filters");
		shallowCopy(newfilters,filters);
	}
	
	/**
	 * New identifier generators are added to the live map in place, replacing a generator under
	 * the same key.
	 */
	@SuppressWarnings("rawtypes")
	private static void copyIdentifierGenerators(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory){
		Map newidentifierGenerators = (Map)ClassUtil.getAttribute(newsessionFactory, "identifierGenerators");
		Map identifierGenerators = (Map)ClassUtil.getAttribute(sessionFactory, "identifierGenerators");
		shallowCopy(newidentifierGenerators,identifierGenerators);
	}
	
	@SuppressWarnings("rawtypes")
	private static void copyImports(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory){
		Map newimports = (Map)ClassUtil.getAttribute(newsessionFactory, "imports");
		Map imports = (Map)ClassUtil.getAttribute(sessionFactory, "imports");
		shallowCopy(newimports,imports);
	}
	
	@SuppressWarnings("rawtypes")
	private static void copyFetchProfiles(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory) {
		Map newfetchProfiles = (Map)ClassUtil.getAttribute(newsessionFactory, "fetchProfiles");
		Map fetchProfiles = (Map)ClassUtil.getAttribute(sessionFactory, "fetchProfiles");
		shallowCopy(newfetchProfiles,fetchProfiles);
	}
	
	/**
	 * Merges the four maps inside the named query repository, each time replacing the live
	 * repository's field with a fresh map in which the new definitions win over live ones of the
	 * same name. Only the live factory's repository is written; the new one is read as the source.
	 */
	@SuppressWarnings("rawtypes")
	private static void copyNameQueryRepository(SessionFactoryImpl sessionFactory, SessionFactoryImpl newsessionFactory){
		Object namedQueryRepository = ClassUtil.getAttribute(sessionFactory, "namedQueryRepository");
		Object newnamedQueryRepository = ClassUtil.getAttribute(newsessionFactory, "namedQueryRepository");
		
		Map namedSqlResultSetMappingMap = (Map)ClassUtil.getAttribute(namedQueryRepository, "namedSqlResultSetMappingMap");
		Map newnamedSqlResultSetMappingMap = (Map)ClassUtil.getAttribute(newnamedQueryRepository, "namedSqlResultSetMappingMap");
		shallowCopy(namedQueryRepository, "namedSqlResultSetMappingMap", namedSqlResultSetMappingMap, newnamedSqlResultSetMappingMap);
		
		Map namedQueryDefinitionMap = (Map)ClassUtil.getAttribute(namedQueryRepository, "namedQueryDefinitionMap");
		Map newnamedQueryDefinitionMap = (Map)ClassUtil.getAttribute(newnamedQueryRepository, "namedQueryDefinitionMap");
		shallowCopy(namedQueryRepository, "namedQueryDefinitionMap", namedQueryDefinitionMap, newnamedQueryDefinitionMap);
		
		Map namedSqlQueryDefinitionMap = (Map)ClassUtil.getAttribute(namedQueryRepository, "namedSqlQueryDefinitionMap");
		Map newnamedSqlQueryDefinitionMap = (Map)ClassUtil.getAttribute(newnamedQueryRepository, "namedSqlQueryDefinitionMap");
		shallowCopy(namedQueryRepository, "namedSqlQueryDefinitionMap", namedSqlQueryDefinitionMap, newnamedSqlQueryDefinitionMap);
		
		Map procedureCallMementoMap = (Map)ClassUtil.getAttribute(namedQueryRepository, "procedureCallMementoMap");
		Map newprocedureCallMementoMap = (Map)ClassUtil.getAttribute(newnamedQueryRepository, "procedureCallMementoMap");
		shallowCopy(namedQueryRepository, "procedureCallMementoMap", procedureCallMementoMap, newprocedureCallMementoMap);
	}
	
	/**
	 * Precondition: the field must be non-null, or a NullPointerException is thrown. The cache
	 * access stays open: the live and the temporary factory share its region factory, and the
	 * merged persisters use the temporary factory's regions.
	 */
	private static void clearCache(SessionFactoryImpl sessionFactory){
		QueryPlanCache queryPlanCache = (QueryPlanCache)ClassUtil.getAttribute(sessionFactory, "queryPlanCache");
		// Later queries then build fresh plans from the merged mappings.
		queryPlanCache.cleanup();
	}
	
	@SuppressWarnings("rawtypes")
	private static void shallowCopy(Map srcMap, Map tgtMap){
		if(srcMap == null){
			return;
		}
		Iterator it = srcMap.keySet().iterator();
		while(it.hasNext()){
			Object key = it.next();
			tgtMap.put(key, srcMap.get(key));
		}
	}
	
	@SuppressWarnings("rawtypes")
	private static void shallowCopy(Object sessionFactory, String fieldName, Map srcMap, Map tgtMap){
		if(srcMap == null){
			return;
		}

		Map map = new ConcurrentHashMap();
		Iterator it = srcMap.keySet().iterator();
		while(it.hasNext()){
			Object key = it.next();
			map.put(key, srcMap.get(key));
		}
		
		it = tgtMap.keySet().iterator();
		while(it.hasNext()){
			Object key = it.next();
			map.put(key, tgtMap.get(key));
		}
		ClassUtil.setAttribute(sessionFactory, fieldName, map);
	}
	
	@SuppressWarnings("rawtypes")
	private static void copyEntityPersisterMapToMonitor(SessionFactoryImpl sessionFactory) {
		EntityMonitorConst.ENTITY_PERSISTER_LIST.clear();
		Map entityPersisterMap = (Map)ClassUtil.getAttribute(sessionFactory, "entityPersisters");
		for (Object key : entityPersisterMap.keySet()) {
			String keyStr = String.valueOf(key);
			EntityMonitorConst.ENTITY_PERSISTER_LIST.add(keyStr);
		}
	}
}

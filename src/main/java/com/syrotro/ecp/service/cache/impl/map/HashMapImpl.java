/*
 * A cache backed by a ConcurrentHashMap that reports each change to a CacheEventListener built for
 * its name. When statistics are enabled on its monitor wrapper, it also reports gets, misses,
 * puts, updates and removes as CacheOperationEntity events through Observable to a
 * CacheMonitorObserver. The constructor builds one HashMapCacheMonitor and gives it to both the
 * wrapper and the observer. The bulk get and remove loop over the single-key versions, so each key
 * is notified and counted on its own.
 */
package com.syrotro.ecp.service.cache.impl.map;

import com.syrotro.ecp.service.cache.IBaseCacheMonitor;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.listener.CacheEventListener;
import com.syrotro.ecp.service.cache.monitor.CacheMonitorObserver;
import com.syrotro.ecp.service.cache.monitor.CacheMonitorWrapper;
import com.syrotro.ecp.service.cache.monitor.CacheOperationEntity;
import com.syrotro.ecp.service.cache.monitor.CacheOperationEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

public final class HashMapImpl<K, V> extends Observable implements ICache<K, V>{
	
	/**
	 * The 10000 only presizes the table and sets no size limit; ConcurrentHashMap rejects null
	 * keys and values with NullPointerException.
	 */
	private Map<K, V> cache = new ConcurrentHashMap<K, V>(10000);
	
	private CacheEventListener listener;
	
	private IBaseCacheMonitor monitorWarpper;
	
	public HashMapImpl(String name) {
		HashMapCacheMonitor realMonitor = new HashMapCacheMonitor();
    	monitorWarpper =  new CacheMonitorWrapper(realMonitor);
    	listener = new CacheEventListener(name);
    	// The observer is registered once here, and Observable delivers to it only after
    	// setChanged, which is why every event below calls setChanged first.
    	super.addObserver(new CacheMonitorObserver(realMonitor));
	}

	@Override
	public boolean containsKey(K key) {
		return cache.containsKey(key);
	}

	@Override
	public V get(K key) {
		if(monitorWarpper.isStatisticsEnabled()){
			CacheOperationEntity entity = new CacheOperationEntity();
			// A null result counts as a miss; the map cannot hold null values, so null here means
			// the key is absent.
			V value = cache.get(key);
			if(value != null){
				entity.setOperationEnum(CacheOperationEnum.get);
			}else{
				entity.setOperationEnum(CacheOperationEnum.getMiss);
			}
			super.setChanged();
			super.notifyObservers(entity);
			return value;
		}else{
			return cache.get(key);
		}
	}

	@Override
	public Collection<V> get(Collection<K> keys) {
		// Null or empty input yields null, not an empty list; absent keys are skipped, so for keys
		// [a, b, c] with only b stored the result is [value of b] and positions do not line up
		// with keys.
		if(keys == null || keys.isEmpty()){
			return null;
		}
		List<V> result = null;
		Iterator<K> keyIt = keys.iterator();
		result = new ArrayList<V>();
		while (keyIt.hasNext()) {
			V value = this.get(keyIt.next());
			if(value != null){
				result.add(value);
			}
		}
		return result;
	}

	@Override
	public void put(K key, V value) {
		// An existing key is reported as an update and a new key as a put, to the listener and to
		// statistics alike.
		if(cache.containsKey(key)){
			cache.put(key, value);
			listener.notifyElementUpdated(key, value);
			if(monitorWarpper.isStatisticsEnabled()){
				CacheOperationEntity entity = new CacheOperationEntity();
				entity.setOperationEnum(CacheOperationEnum.update);
				super.setChanged();
				super.notifyObservers(entity);
			}
		}else{
			cache.put(key, value);
			listener.notifyElementPut(key, value);
			if(monitorWarpper.isStatisticsEnabled()){
				CacheOperationEntity entity = new CacheOperationEntity();
				entity.setOperationEnum(CacheOperationEnum.put);
				super.setChanged();
				super.notifyObservers(entity);
			}
		}
		
	}

	@Override
	public void put(Map<? extends K, ? extends V> map) {
		if(map == null || map.isEmpty()){
			return;
		}
		 Iterator<?> it = map.entrySet().iterator();
		 while( it.hasNext() ){
			 @SuppressWarnings("unchecked")
			 Map.Entry<K,V> entry = (Map.Entry<K,V>) it.next();
			 // Each entry goes through put so every one gets its own put or update event.
			 this.put(entry.getKey(), entry.getValue());
		 }
	}

	@Override
	public V remove(K key) {
		// The listener is told of the removal and a remove is counted even when the key was
		// absent, in which case value is null.
		V value = cache.remove(key);
		listener.notifyElementRemoved(key, value);
		if(monitorWarpper.isStatisticsEnabled()){
			CacheOperationEntity entity = new CacheOperationEntity();
			entity.setOperationEnum(CacheOperationEnum.remove);
			super.setChanged();
			super.notifyObservers(entity);
		}
		return value;
	}

	@Override
	public Collection<V> remove(Collection<K> keys) {
		if(keys == null || keys.isEmpty()){
			return null;
		}
		Collection<V> result = null;
		Iterator<K> keyIt = keys.iterator();
		result = new ArrayList<V>();
		while (keyIt.hasNext()) {
			V value = this.remove(keyIt.next());
			if(value != null){
				result.add(value);
			}
		}
		return result;
	}

	@Override
	public Collection<V> values() {
		if(!cache.isEmpty()){
			// Returns the map's live values view, so later changes show through it; an empty cache
			// gets an immutable empty list instead.
			return cache.values() ;
		}else{
			return Collections.emptyList();
		}
	}

	@Override
	public int size() {
		return cache.size();
	}

	@Override
	public Collection<K> keySet() {
		if(!cache.isEmpty()){
			return cache.keySet() ;
		}else{
			return Collections.emptyList();
		}
	}

	@Override
	public void clear() {
		// Clearing notifies the listener once and records no statistics event.
		cache.clear();
		listener.notifyRemoveAll();
	}
	
	/**
	 * Exposes the wrapper so HashMapMonitorImpl can read the counts and switch recording on or
	 * off.
	 */
	public IBaseCacheMonitor getMonitorWarpper() {
		return monitorWarpper;
	}

}

/*
 * Bridges Ehcache cache events to the platform's ICacheEventListener instances. For each event it
 * looks up the listeners registered in CacheListenerFactory under the firing cache's name and
 * calls the matching notify method with the element's key and value, or with no arguments for
 * removeAll. When the cache is null or no list is registered, nothing happens.
 * EhcacheAdapter.addCache attaches a new instance to each cache it creates.
 */
package com.syrotro.ecp.service.cache.impl.ehcache;

import com.syrotro.ecp.service.cache.ICacheEventListener;
import com.syrotro.ecp.service.cache.listener.CacheListenerFactory;

import java.util.List;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;

public class EhcacheEventListener implements CacheEventListener,Cloneable {

	/**
	 * The class has no fields, so a shallow super.clone shares no state between copies.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Nothing to release, since the listener holds no resources.
	 */
	public void dispose() {
		
	}

	public void notifyElementEvicted(Ehcache cache, Element element) {
		//当一个元素移出某一个存储介质时调用一次
		if(cache != null) {
			// The list is fetched again on every event, so listeners registered after the cache
			// was created are still notified, in list order.
			List<ICacheEventListener> cacheEventListener = CacheListenerFactory.INSTANCE.getCacheEventListener(cache.getName());
			if(cacheEventListener != null) { 
				for(ICacheEventListener listener : cacheEventListener) {
					listener.notifyCacheDataEvicted(element.getObjectKey(), element.getObjectValue());
				}
			}
		}
	}

	public void notifyElementExpired(Ehcache cache, Element element) {
		//当某个元素expire时调用
		if(cache != null) {
			List<ICacheEventListener> cacheEventListener = CacheListenerFactory.INSTANCE.getCacheEventListener(cache.getName());
			if(cacheEventListener != null) { 
				for(ICacheEventListener listener : cacheEventListener) {
					listener.notifyCacheDataExpired(element.getObjectKey(), element.getObjectValue());
				}
			}
		}
	}

	public void notifyElementPut(Ehcache cache, Element element) {
		//当有新对象放入cache时调用
		if(cache != null) {
			List<ICacheEventListener> cacheEventListener = CacheListenerFactory.INSTANCE.getCacheEventListener(cache.getName());
			if(cacheEventListener != null) { 
				for(ICacheEventListener listener : cacheEventListener) {
					listener.notifyCacheDataPut(element.getObjectKey(), element.getObjectValue());
				}
			}
		}
	}

	public void notifyElementRemoved(Ehcache cache, Element element) {
		//从cache中删除一个对象的时候调用此方法
		if(cache != null) {
			List<ICacheEventListener> cacheEventListener = CacheListenerFactory.INSTANCE.getCacheEventListener(cache.getName());
			if(cacheEventListener != null) { 
				for(ICacheEventListener listener : cacheEventListener) {
					listener.notifyCacheDataRemoved(element.getObjectKey(), element.getObjectValue());
				}
			}
		}
	}

	public void notifyElementUpdated(Ehcache cache, Element element) {
		//当一个元素被更新时被调用
		if(cache != null) {
			List<ICacheEventListener> cacheEventListener = CacheListenerFactory.INSTANCE.getCacheEventListener(cache.getName());
			if(cacheEventListener != null) { 
				for(ICacheEventListener listener : cacheEventListener) {
					listener.notifyCacheDataUpdated(element.getObjectKey(), element.getObjectValue());
				}
			}
		}
	}

	/**
	 * A removeAll event carries no element, so listeners receive no key or value.
	 */
	public void notifyRemoveAll(Ehcache cache) {
		//调用cache.removeAll()时
		if(cache != null) {
			List<ICacheEventListener> cacheEventListener = CacheListenerFactory.INSTANCE.getCacheEventListener(cache.getName());
			if(cacheEventListener != null) { 
				for(ICacheEventListener listener : cacheEventListener) {
					listener.notifyCacheDataRemoveAll();
				}
			}
		}
	}

}

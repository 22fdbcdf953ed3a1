/*
 * Registers general event extension items by event name and subscribes each item's subscriber to
 * EventManager under that name. Items are grouped in a concurrent map of per-event maps. Because
 * the inner key is also the event name, each group holds at most one item.
 */
package com.syrotro.ecp.core.framework.ext.event;

import com.syrotro.ecp.core.framework.event.EventManager;
import com.syrotro.ecp.core.framework.event.IEventSubscriber;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <b>功能名：GeneralEventAccessRole@GeneralEventAccessRole.java</b><br>
 * <b>概要：</b>通用Event事件扩展<br>
 */
public final class GeneralEventAccessRole {
	private GeneralEventAccessRole() {

	}

	// 通用事件扩展点集合，按事件名分组
	private final static Map<String, Map<String, GeneralEventExtItem>> EXTITEMS = new ConcurrentHashMap<String, Map<String, GeneralEventExtItem>>();

	public static void addGeneralEventExtItem(GeneralEventExtItem extItem) {

		String eventId = extItem.getEventName();
		Map<String, GeneralEventExtItem> map = EXTITEMS.get(eventId);
		if (map == null) {
			map = new HashMap<String, GeneralEventExtItem>();
		}
		// Registering a different item under the same name cancels the old item's subscription
		// before the new one is subscribed.
		GeneralEventExtItem old = map.put(eventId, extItem);
		if (old != null && old != extItem && old.getEventSubscriber() != null) {
			EventManager.cancelSubscriberEvent(eventId, old.getEventSubscriber());
		}
		EXTITEMS.put(eventId, map);
		IEventSubscriber<?> es = extItem.getEventSubscriber();
		if(es != null){
			EventManager.subscriberEvent(eventId,es,extItem.isAsync());
		}
	}

	public static Map<String, GeneralEventExtItem> getAllGeneralEventExtItems(
			String eventId) {
		// Returns a copy, so callers can change the result without touching the registry; an
		// unknown event id gives an empty map.
		Map<String, GeneralEventExtItem> result = new HashMap<String, GeneralEventExtItem>();
		Map<String, GeneralEventExtItem> map = EXTITEMS.get(eventId);
		if (map != null) {
			result.putAll(map);
		}
		return result;
	}

	public static void removeGeneralEventExtItem(GeneralEventExtItem extItem) {
		String eventId = extItem.getEventName();
		Map<String, GeneralEventExtItem> map = EXTITEMS.get(eventId);
		// Unsubscribes only when the item is the one registered for the event name.
		if (map != null && map.remove(eventId, extItem)) {
			IEventSubscriber<?> es = extItem.getEventSubscriber();
			EventManager.cancelSubscriberEvent(eventId, es);
		}
	}
	
	public static void clearGeneralEventExtItems() {
		// Only empties the registry; it makes no EventManager calls, so subscriptions made by add
		// are left as they are.
		EXTITEMS.clear();
	}

}

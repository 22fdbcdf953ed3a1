package com.syrotro.ecp.core.framework.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus: the subscribers of each event id, in the order they subscribed.
 */
public final class EventBus {
	public static final EventBus INSTANCE = new EventBus();

	private final ConcurrentHashMap<String, CopyOnWriteArrayList<EventSubscriberDesc>> subscribers =
		new ConcurrentHashMap<String, CopyOnWriteArrayList<EventSubscriberDesc>>();

	private EventBus() {
	}

	/**
	 * A copy of the subscribers of eventId, so a publisher may sort it; null when there are none.
	 */
	public List<EventSubscriberDesc> getSubscribers(String eventId) {
		List<EventSubscriberDesc> list = subscribers.get(eventId);
		return list == null ? null : new ArrayList<EventSubscriberDesc>(list);
	}

	/**
	 * Adds the subscriber to eventId unless the same subscriber object is already there.
	 */
	public void addSubscriber(String eventId, EventSubscriberDesc subscriber) {
		subscribers.computeIfAbsent(eventId, k -> new CopyOnWriteArrayList<EventSubscriberDesc>())
			.addIfAbsent(subscriber);
	}

	/**
	 * Removes the entry with the same subscriber object (EventSubscriberDesc equality).
	 */
	public void removeSubscriber(String eventId, EventSubscriberDesc subscriber) {
		List<EventSubscriberDesc> list = subscribers.get(eventId);
		if (list != null) {
			list.remove(subscriber);
		}
	}
}

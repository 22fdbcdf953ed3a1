/*
 * Tests use the static EventManager: each subscribes under an event id, publishes, and cancels its
 * subscriptions in finally so none leak into other tests. Synchronous subscribers run on the
 * publishing thread before the publish returns; asynchronous ones run on "ecp-async-" threads,
 * each yielding an IAsyncResult and reporting to the callback. The last test registers a finder
 * bean in the running program whose subscribers run in ascending sort order until one sets the
 * cancel flag.
 */
package com.syrotro.ecp.test.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.core.framework.annotations.SubscriberFinder;
import com.syrotro.ecp.core.framework.event.EventConst;
import com.syrotro.ecp.core.framework.event.EventManager;
import com.syrotro.ecp.core.framework.event.EventObject;
import com.syrotro.ecp.core.framework.event.EventSubscriberDesc;
import com.syrotro.ecp.core.framework.event.IEventSubscriber;
import com.syrotro.ecp.core.framework.event.IEventSubscriberFinder;
import com.syrotro.ecp.service.async.IAsyncCallback;
import com.syrotro.ecp.service.async.IAsyncResult;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The event manager (EventManager over EventBus), as ModelEventUtil uses it.
 */
public class EventManagerTest {

	/** Counts its calls; optionally publishes the same event twice again from inside. */
	static class CountingSubscriber implements IEventSubscriber<EventObject<String>> {
		/**
		 * Counted atomically because async subscribers run on other threads.
		 */
		final AtomicInteger calls = new AtomicInteger();
		/**
		 * Records the thread of each call so tests can tell sync from async delivery.
		 */
		final List<String> threads = new CopyOnWriteArrayList<String>();
		boolean republish;

		@Override
		public void action(EventObject<String> event) {
			calls.incrementAndGet();
			threads.add(Thread.currentThread().getName());
			if (republish) {
				// twice: the skipped inner publish must leave the outer one's guard in place
				EventManager.publishEvent(new EventObject<String>("again", event.getId()));
				EventManager.publishEvent(new EventObject<String>("again", event.getId()));
			}
		}
	}

	@Test
	public void syncSubscriberToSaveBeforeIsCalledOnce() {
		String eventId = EventConst.prepareEventId("save", EventConst.EVENT_BEFORE_ID);
		// prepareEventId joins the name and the phase with a dot.
		assertEquals("save.EVENT_BEFORE", eventId);
		CountingSubscriber subscriber = new CountingSubscriber();
		EventManager.subscriberEvent(eventId, subscriber, false);
		try {
			EventManager.publishEvent(new EventObject<String>("bill", eventId));
			assertEquals(1, subscriber.calls.get());
			assertEquals(Thread.currentThread().getName(), subscriber.threads.get(0));
		} finally {
			EventManager.cancelSubscriberEvent(eventId, subscriber);
		}
		EventManager.publishEvent(new EventObject<String>("bill", eventId));
		// After cancelSubscriberEvent, the same publish no longer reaches the subscriber.
		assertEquals(1, subscriber.calls.get());
	}

	@Test
	public void asyncSubscriberRunsThroughAsyncUtilWithItsCallback() throws Exception {
		String eventId = "save.EVENT_AFTER.async";
		CountingSubscriber sync = new CountingSubscriber();
		CountingSubscriber async = new CountingSubscriber();
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Object[]> told = new AtomicReference<Object[]>();
		EventManager.subscriberEvent(eventId, sync, false);
		EventManager.subscriberEvent(eventId, async, true);
		try {
			List<IAsyncResult> results = EventManager.publishAsyncEvent(new EventObject<String>("bill", eventId),
					new IAsyncCallback() {
						@Override
						public void callback(Object result, Throwable error) {
							told.set(new Object[] { result, error });
							done.countDown();
						}
					});
			// The sync subscriber has already run when publishAsyncEvent returns; only the async
			// one produces a result.
			assertEquals(1, sync.calls.get());
			assertEquals(1, results.size());
			results.get(0).get(5, TimeUnit.SECONDS);
			// The latch is awaited as well because the callback may fire after the result has
			// completed.
			assertTrue(done.await(5, TimeUnit.SECONDS));
			assertEquals(1, async.calls.get());
			assertTrue(async.threads.get(0), async.threads.get(0).startsWith("ecp-async-"));
			// A successful run passes a null error to the callback.
			assertNull(told.get()[1]);
		} finally {
			EventManager.cancelSubscriberEvent(eventId, sync);
			EventManager.cancelSubscriberEvent(eventId, async);
		}
	}

	@Test
	public void reentrantPublishOfTheSameIdIsSkipped() {
		String eventId = "save.EVENT_BEFORE.reentrant";
		CountingSubscriber subscriber = new CountingSubscriber();
		subscriber.republish = true;
		EventManager.subscriberEvent(eventId, subscriber, false);
		try {
			EventManager.publishEvent(new EventObject<String>("bill", eventId));
			// One call in spite of the two inner publishes of the same id.
			assertEquals(1, subscriber.calls.get());
			// the guard is released afterwards: a second publish reaches the subscriber again
			EventManager.publishEvent(new EventObject<String>("bill", eventId));
			assertEquals(2, subscriber.calls.get());
		} finally {
			EventManager.cancelSubscriberEvent(eventId, subscriber);
		}
	}

	// ---- rules the tests above rest on

	@Test
	public void asyncSubscriberFailureReachesTheCallback() throws Exception {
		String eventId = "save.EVENT_AFTER.failing";
		IEventSubscriber<EventObject<String>> failing = new IEventSubscriber<EventObject<String>>() {
			@Override
			public void action(EventObject<String> event) {
				throw new IllegalStateException("boom");
			}
		};
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		EventManager.subscriberEvent(eventId, failing, true);
		try {
			EventManager.publishAsyncEvent(new EventObject<String>("bill", eventId), new IAsyncCallback() {
				@Override
				public void callback(Object result, Throwable e) {
					error.set(e);
					done.countDown();
				}
			});
			assertTrue(done.await(5, TimeUnit.SECONDS));
			// The exception thrown by the async subscriber reaches the callback as its error.
			assertEquals("boom", error.get().getMessage());
		} finally {
			EventManager.cancelSubscriberEvent(eventId, failing);
		}
	}

	/** A finder bean of the running program, asked by publishAsyncEvent(eventType, ..). */
	@SubscriberFinder(eventType = "billType")
	public static class BillFinder implements IEventSubscriberFinder {
		/**
		 * Filled by the test; findSubscribers returns a copy, so additions take effect on the next
		 * publish.
		 */
		final List<EventSubscriberDesc> found = new ArrayList<EventSubscriberDesc>();

		@Override
		public List<EventSubscriberDesc> findSubscribers(String eventId) {
			return new ArrayList<EventSubscriberDesc>(found);
		}
	}

	@Test
	public void finderSubscribersRunBySortAndACancelStopsTheRest() throws Exception {
		ConfigurableApplicationContext context = EcpTestApp.start();
		BillFinder finder = new BillFinder();
		// Registered as a singleton bean of the running program so publishAsyncEvent by event type
		// and OSGiUtil can find it.
		context.getBeanFactory().registerSingleton("h12BillFinder", finder);
		final List<String> order = new CopyOnWriteArrayList<String>();
		// Descriptor arguments are subscriber, async flag and sort; sorts -1, 0 and 5 must give
		// the order first, middle, late.
		finder.found.add(new EventSubscriberDesc(named(order, "late", false), false, 5));
		finder.found.add(new EventSubscriberDesc(named(order, "first", false), false, -1));
		finder.found.add(new EventSubscriberDesc(named(order, "middle", false), false, 0));
		CountingSubscriber async = new CountingSubscriber();
		finder.found.add(new EventSubscriberDesc(async, true, 9));
		List<IAsyncResult> results = EventManager.publishAsyncEvent("billType", new EventObject<String>("b", "bill.x"), null);
		assertEquals(Arrays.asList("first", "middle", "late"), order);
		assertEquals(1, results.size());
		results.get(0).get(5, TimeUnit.SECONDS);
		assertEquals(1, async.calls.get());

		order.clear();
		// "cancels" has sort 1, so it runs after middle (0) and sets the cancel flag; late (5) and
		// the async subscriber (9) are then skipped, leaving no results and the async count at 1.
		finder.found.add(new EventSubscriberDesc(named(order, "cancels", true), false, 1));
		results = EventManager.publishAsyncEvent("billType", new EventObject<String>("b", "bill.x"), null);
		assertEquals(Arrays.asList("first", "middle", "cancels"), order);
		assertTrue(results.isEmpty());
		assertEquals(1, async.calls.get());
		// OSGiUtil resolves the registered bean by its class.
		assertSame(finder, com.syrotro.ecp.service.tool.OSGiUtil.getService(BillFinder.class));
	}

	/**
	 * Builds a subscriber that appends its name to the shared order list and sets the event's
	 * cancel flag to the given value, which stops the subscribers after it.
	 */
	private static IEventSubscriber<EventObject<String>> named(final List<String> order, final String name,
			final boolean cancel) {
		return new IEventSubscriber<EventObject<String>>() {
			@Override
			public void action(EventObject<String> event) {
				order.add(name);
				event.setCancelSubscriber(cancel);
			}
		};
	}
}

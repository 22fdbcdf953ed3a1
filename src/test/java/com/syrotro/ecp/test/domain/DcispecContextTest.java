package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.core.framework.event.EventBus;
import com.syrotro.ecp.core.framework.event.EventSubscriberDesc;
import com.syrotro.ecp.core.framework.event.IEventSubscriber;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.necp.core.service.dcispec.DataAccessType;
import com.syrotro.necp.core.service.dcispec.event.DataAccessEvent;
import com.syrotro.necp.core.service.tool.ModelEventUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 6 and 7 (003 dcispec): an application's @EventSource GeneralContext over a Spring Data repository
 * (JPA, H2), and its GeneralRestService / GeneralQueryRestService answering over HTTP.
 */
public class DcispecContextTest {

	private static DomainNoteContext context;

	@BeforeClass
	public static void start() {
		context = EcpTestApp.start().getBean(DomainNoteContext.class);
	}

	/** Records the events it is given. */
	static class Recorder implements IEventSubscriber<DataAccessEvent<?, ?, ?>> {
		final List<String> seen = new ArrayList<String>();

		@Override
		public void action(DataAccessEvent<?, ?, ?> event) {
			seen.add(event.getAccessType() + ":" + event.getDataList().size());
		}
	}

	@Test
	public void beforeAndAfterEventsFireOncePerSave() {
		String beforeId = ModelEventUtil.getBeforeEventId("test.domain", "note");
		String afterId = ModelEventUtil.getAfterEventId("test.domain", "note");
		assertEquals(beforeId, ModelEventUtil.getBeforeEventId(new DomainNote()));
		Recorder before = new Recorder();
		Recorder after = new Recorder();
		EventSubscriberDesc beforeDesc = new EventSubscriberDesc(before, false);
		EventSubscriberDesc afterDesc = new EventSubscriberDesc(after, false);
		EventBus.INSTANCE.addSubscriber(beforeId, beforeDesc);
		EventBus.INSTANCE.addSubscriber(afterId, afterDesc);
		try {
			context.save(new DomainNote("ev1", "evented", 1));
			assertEquals(Arrays.asList(DataAccessType.Update + ":1"), before.seen);
			assertEquals(Arrays.asList(DataAccessType.Update + ":1"), after.seen);
			assertEquals("evented", context.find("ev1").orElse(null).getName());

			context.addList(Arrays.asList(new DomainNote("ev2", "a", 2), new DomainNote("ev3", "b", 3)));
			assertEquals(DataAccessType.Add + ":2", before.seen.get(2));
			assertEquals(3, after.seen.size());
		}
		finally {
			EventBus.INSTANCE.removeSubscriber(beforeId, beforeDesc);
			EventBus.INSTANCE.removeSubscriber(afterId, afterDesc);
		}
		assertEquals(2, context.deleteList(context.findAll(Arrays.asList("ev2", "ev3"))));
		assertTrue(!context.exists("ev2"));
	}

	@Test
	public void findOrNewGivesANewModelForAMissingKey() {
		DomainNote fresh = context.findOrNew("no-such-note").orElse(null);
		assertNull(fresh.getGid());
		assertEquals(4, fresh.getModelState());
		assertNull(context.find("no-such-note").orElse(null));
	}

	@Test
	public void restServicesAddFindCountAndPage() throws Exception {
		String base = "/test/domain/note";
		EcpTestApp.Response added = EcpTestApp.post(base + "/add", "application/json",
				"{\"gid\":\"r1\",\"name\":\"rest\",\"amount\":7}");
		assertEquals(added.body, 200, added.status);
		assertTrue(added.body, added.body.contains("r1"));
		EcpTestApp.post(base + "/addList", "application/json",
				"[{\"gid\":\"r2\",\"name\":\"rest\",\"amount\":8},{\"gid\":\"r3\",\"name\":\"other\",\"amount\":9}]");

		EcpTestApp.Response found = EcpTestApp.get(base + "/find?gid=r1");
		assertEquals(found.body, 200, found.status);
		assertEquals(Integer.valueOf(7), JSON.parseObject(found.body).getInteger("amount"));
		assertEquals("rest", JSON.parseObject(EcpTestApp.get(base + "/find/r1").body).getString("name"));

		String filter = URLEncoder.encode("{\"name\":\"rest\"}", "UTF-8");
		EcpTestApp.Response count = EcpTestApp.get(base + "/query/count?filter=" + filter);
		assertEquals(count.body, "2", count.body.trim());
		assertEquals("true", EcpTestApp.get(base + "/query/exists?gid=r3").body.trim());
		assertEquals("false", EcpTestApp.get(base + "/query/exists?gid=r9").body.trim());

		EcpTestApp.Response page = EcpTestApp.get(base + "/query/findListWithPage?filter=" + filter + "&page=0&pageSize=20&sort=amount&dsc=desc");
		assertEquals(page.body, 200, page.status);
		JSONObject pageModel = JSON.parseObject(page.body);
		assertEquals(2, pageModel.getJSONArray("content").size());

		EcpTestApp.post(base + "/deleteGid?gid=r1", "application/x-www-form-urlencoded", "");
		assertTrue(!context.exists("r1"));
	}
}

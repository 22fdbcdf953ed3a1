/*
 * Exercises DomainNoteContext directly, its data-access events through EventBus, and its REST
 * services over HTTP. Notes written by one test stay in the shared H2 table, so the count checks
 * use relative figures. The Recorder subscribers are added to the singleton EventBus only inside a
 * try block and removed in finally, so later tests see no stray subscribers. The LDAP user struct
 * context and /util/getdatacontext are each checked on the same running program.
 */
package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.core.framework.event.EventBus;
import com.syrotro.ecp.core.framework.event.EventObject;
import com.syrotro.ecp.core.framework.event.EventSubscriberDesc;
import com.syrotro.ecp.core.framework.event.IEventSubscriber;
import com.syrotro.ecp.mapp.login.domain.model.LdapUserStruct;
import com.syrotro.ecp.mapp.login.service.context.ILdapUserStructContext;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.necp.core.service.dcispec.DataAccessType;
import com.syrotro.necp.core.service.dcispec.event.DataAccessAfterEvent;
import com.syrotro.necp.core.service.dcispec.event.DataAccessBeforeEvent;
import com.syrotro.necp.core.service.tool.ModelEventUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * dcispec: an application's @EventSource GeneralContext over a Spring Data repository
 * (JPA, H2), and its GeneralRestService / GeneralQueryRestService answering over HTTP; the login area's LDAP user
 * struct context on the same base; CommonToolsController's GET /util/getdatacontext.
 */
public class DcispecContextTest {

	private static DomainNoteContext context;

	@BeforeClass
	public static void start() {
		context = EcpTestApp.start().getBean(DomainNoteContext.class);
	}

	/** Records the events it is given. */
	static class Recorder implements IEventSubscriber<EventObject<?>> {
		/**
		 * Each entry reads "before|after <access type>:<item count>", e.g. "before Update:1" for
		 * one saved note.
		 */
		final List<String> seen = new ArrayList<String>();

		@Override
		public void action(EventObject<?> event) {
			// Any event that is not a before event is cast to an after event, so a Recorder must
			// only be subscribed to before or after event ids.
			if (event instanceof DataAccessBeforeEvent) {
				DataAccessBeforeEvent<?, ?, ?> before = (DataAccessBeforeEvent<?, ?, ?>) event;
				seen.add("before " + before.getAccessType() + ":" + size(before.getDataList(), before.getGidList()));
			}
			else {
				DataAccessAfterEvent<?, ?, ?> after = (DataAccessAfterEvent<?, ?, ?>) event;
				seen.add("after " + after.getAccessType() + ":" + size(after.getDataList(), after.getGidList()));
			}
		}
	}

	/**
	 * Counts the data list when present, otherwise the gid list. If both are null the call throws
	 * a NullPointerException, so each event must carry one of them.
	 */
	private static int size(List<?> dataList, List<?> gidList) {
		return dataList != null ? dataList.size() : gidList.size();
	}

	@Test
	public void beforeAndAfterEventsFireOncePerSave() {
		// Event ids come from the topic classId and typeId. The assertion below shows that the id
		// built from a DomainNote instance, through its @Topic, is the same.
		String beforeId = ModelEventUtil.getBeforeEventId("test.domain", "note");
		String afterId = ModelEventUtil.getAfterEventId("test.domain", "note");
		assertEquals(beforeId, ModelEventUtil.getBeforeEventId(new DomainNote()));
		Recorder before = new Recorder();
		Recorder after = new Recorder();
		EventSubscriberDesc beforeDesc = new EventSubscriberDesc(before, false);
		EventSubscriberDesc afterDesc = new EventSubscriberDesc(after, false);
		EventBus.INSTANCE.addSubscriber(beforeId, beforeDesc);
		EventBus.INSTANCE.addSubscriber(afterId, afterDesc);
		// The finally block removes both subscribers even when an assertion fails, since
		// EventBus.INSTANCE outlives this test.
		try {
			// Saving one note raises one before event and one after event, each of type Update
			// with a count of 1.
			context.save(new DomainNote("ev1", "evented", 1));
			assertEquals(Arrays.asList("before " + DataAccessType.Update + ":1"), before.seen);
			assertEquals(Arrays.asList("after " + DataAccessType.Update + ":1"), after.seen);
			assertEquals("evented", context.find("ev1").orElse(null).getName());

			// addList first raises a Query before event of 1, then an Add before event of 2. With
			// the earlier Update, that makes three before entries and three after entries.
			context.addList(Arrays.asList(new DomainNote("ev2", "a", 2), new DomainNote("ev3", "b", 3)));
			assertEquals(Arrays.asList("before " + DataAccessType.Update + ":1", "before " + DataAccessType.Query + ":1",
					"before " + DataAccessType.Add + ":2"), before.seen);
			assertEquals(3, after.seen.size());
		}
		finally {
			EventBus.INSTANCE.removeSubscriber(beforeId, beforeDesc);
			EventBus.INSTANCE.removeSubscriber(afterId, afterDesc);
		}
		// Cleanup runs after unsubscribing, so it records nothing. deleteList returns 2 for the
		// two notes found.
		assertEquals(2, context.deleteList(context.findAll(Arrays.asList("ev2", "ev3"))));
		assertTrue(!context.exists("ev2"));
	}

	@Test
	public void findOrNewGivesANewModelForAMissingKey() {
		// For a missing key, findOrNew returns a new model with a null gid and model state 4, and
		// the check at the end of the test shows it is not stored.
		DomainNote fresh = context.findOrNew("no-such-note").orElse(null);
		assertNull(fresh.getGid());
		assertEquals(4, fresh.getModelState());
		assertNull(context.find("no-such-note").orElse(null));
	}

	@Test
	public void ldapUserStructContextKeepsAndFindsUsers() {
		ILdapUserStructContext ldapUsers = EcpTestApp.start().getBean(ILdapUserStructContext.class);
		LdapUserStruct user = new LdapUserStruct();
		user.setGid("u-ldap-1");
		user.setDomainInfo("corp.example");
		user.setDistinguishedName("CN=Ann,OU=Sales,DC=corp");
		ldapUsers.add(user);
		// findByDomainInfo matches the whole value, while findByDistinguishedNameLike finds the
		// user from the fragment "OU=Sales" alone.
		assertEquals(1, ldapUsers.findByDomainInfo("corp.example").size());
		assertEquals("u-ldap-1", ldapUsers.findByDistinguishedNameLike("OU=Sales").get(0).getGid());
		// Removes the user so the shared store keeps no test data.
		ldapUsers.deleteByKey("u-ldap-1");
		assertTrue(!ldapUsers.exists("u-ldap-1"));
	}

	@Test
	public void getDataContextAnswersTheCurrentDataContextAsJson() throws Exception {
		EcpTestApp.Response answer = EcpTestApp.get("/util/getdatacontext");
		assertEquals(answer.body, 200, answer.status);
		// Only the shape is checked: the body must parse as a JSON object.
		assertTrue(answer.body, JSON.parse(answer.body) instanceof JSONObject);
	}

	@Test
	public void restServicesAddFindCountAndPage() throws Exception {
		// The write service is mapped here and the query service under base + "/query".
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
		// The same note is found both through a gid query parameter and through a path segment.
		assertEquals("rest", JSON.parseObject(EcpTestApp.get(base + "/find/r1").body).getString("name"));

		// The query service takes its filter as a JSON object, not the "key:value" text used by
		// CommonController.
		String filter = URLEncoder.encode("{\"name\":\"rest\"}", "UTF-8");
		EcpTestApp.Response count = EcpTestApp.get(base + "/query/count?filter=" + filter);
		// r1 and r2 are named "rest" and r3 "other", so the count is 2.
		assertEquals(count.body, "2", count.body.trim());
		assertEquals("true", EcpTestApp.get(base + "/query/exists?gid=r3").body.trim());
		assertEquals("false", EcpTestApp.get(base + "/query/exists?gid=r9").body.trim());

		// Sorting by amount with dsc=1 puts r2 (8) before r1 (7), which the check on the first
		// element confirms.
		EcpTestApp.Response page = EcpTestApp.get(base + "/query/findListWithPage?filter=" + filter + "&page=0&pageSize=20&sort=amount&dsc=1");
		assertEquals(page.body, 200, page.status);
		JSONObject pageModel = JSON.parseObject(page.body);
		assertEquals(2, pageModel.getJSONArray("content").size());
		assertEquals("r2", pageModel.getJSONArray("content").getJSONObject(0).getString("gid"));

		// deleteGid reads the gid from the query string; the form body is empty.
		EcpTestApp.post(base + "/deleteGid?gid=r1", "application/x-www-form-urlencoded", "");
		assertTrue(!context.exists("r1"));
	}

	@Test
	public void countWithoutAFilterCountsEveryRow() throws Exception {
		// The expected count comes from the repository itself, since other tests leave rows in the
		// same table.
		context.save(new DomainNote("c1", "counted", 1));
		EcpTestApp.Response count = EcpTestApp.get("/test/domain/note/query/count");
		assertEquals(count.body, String.valueOf(EcpTestApp.start().getBean(DomainNoteDao.class).count()), count.body.trim());
	}
}

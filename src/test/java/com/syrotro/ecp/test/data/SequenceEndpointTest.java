/*
 * Drives the sequence controllers over HTTP and checks the XTMAXIID table directly with a
 * JdbcTemplate on the root data source. The start hook finds the DispatcherServlet's context to
 * reach the SequenceService and SequenceQueryService beans. The tests then switch their
 * insertType, updateType, delType and queryType fields by reflection so that each storage path is
 * exercised in turn. Each path uses its own sid, so rows from one pass do not collide with the
 * next.
 */
package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.core.service.dataaccess.ctrl.SequenceQueryService;
import com.syrotro.ecp.core.service.dataaccess.ctrl.SequenceService;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The sequence endpoints on table XTMAXIID for every path the Sequence.* settings choose (set on
 * the controllers as the settings would at start: repository, JDBC, Spring JDBC, entity manager), and the
 * entity monitor endpoints.
 */
public class SequenceEndpointTest {

	private static final String JSON = "application/json";

	/**
	 * Set once in start, before any test runs, and shared by all tests of the class.
	 */
	private static JdbcTemplate jdbc;
	private static SequenceService service;
	private static SequenceQueryService query;

	@BeforeClass
	public static void start() {
		ConfigurableApplicationContext root = EcpTestApp.start();
		jdbc = new JdbcTemplate(root.getBean("dataSource", DataSource.class));
		// The controllers live in the servlet's child context, not in the root one EcpTestApp
		// returns, so they are looked up there.
		WebApplicationContext mvc = mvcContext(((WebApplicationContext) root).getServletContext());
		service = mvc.getBean(SequenceService.class);
		query = mvc.getBean(SequenceQueryService.class);
	}

	/** the DispatcherServlet's context, where the controllers live */
	private static WebApplicationContext mvcContext(ServletContext servletContext) {
		// Scans every servlet-context attribute and returns the first web context that is not the
		// root and defines a SequenceService bean; it throws if none qualifies.
		WebApplicationContext root = WebApplicationContextUtils.getWebApplicationContext(servletContext);
		Enumeration<String> names = servletContext.getAttributeNames();
		while (names.hasMoreElements()) {
			Object value = servletContext.getAttribute(names.nextElement());
			if (value instanceof WebApplicationContext && value != root
					&& ((WebApplicationContext) value).getBeanNamesForType(SequenceService.class).length > 0) {
				return (WebApplicationContext) value;
			}
		}
		throw new IllegalStateException("no DispatcherServlet context with SequenceService");
	}

	/**
	 * Builds the request body the add and update endpoints take; only sid, caption and id vary
	 * between calls.
	 */
	private static String row(String sid, String caption, long id) {
		return "{\"sid\":\"" + sid + "\",\"caption\":\"" + caption + "\",\"id\":" + id + ",\"max\":100,\"min\":1,\"step\":5}";
	}

	/**
	 * The caption sent in the JSON is stored in column BZ, keyed by IDENTNAME, which holds the
	 * sid.
	 */
	private static String caption(String sid) {
		return jdbc.queryForObject("SELECT BZ FROM XTMAXIID WHERE IDENTNAME = ?", String.class, sid);
	}

	private static int count(String sid) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM XTMAXIID WHERE IDENTNAME = ?", Integer.class, sid);
	}

	@Test
	public void addUpdateDeleteOnEveryPath() throws Exception {
		// Types 0 to 3 select the repository, JDBC, Spring JDBC and entity manager paths, and each
		// pass sets all three service fields to the same type.
		for (String type : new String[] { "0", "1", "2", "3" }) {
			ReflectionTestUtils.setField(service, "insertType", type);
			ReflectionTestUtils.setField(service, "updateType", type);
			ReflectionTestUtils.setField(service, "delType", type);
			String sid = "seq-path" + type;

			Response added = EcpTestApp.post("/service/sequence/add", JSON, row(sid, "first", 1));
			assertEquals(type, 200, added.status);
			assertTrue(type + ": " + added.body, added.body.contains(sid));
			assertEquals(type, "first", caption(sid));

			assertEquals(type, 200, EcpTestApp.post("/service/sequence/update", JSON, row(sid, "second", 2)).status);
			assertEquals(type, "second", caption(sid));

			// The id goes in the query string with an empty form body, and the row count then
			// proves the delete reached the table.
			assertEquals(type, 200, EcpTestApp.post("/service/sequence/deletebyId?id=" + sid, "application/x-www-form-urlencoded", "").status);
			assertEquals(type, 0, count(sid));
		}
		// on the repository path a delete that fails (no such row) is not answered as done
		ReflectionTestUtils.setField(service, "delType", "0");
		// seq-none was never added, so on the repository path the delete fails and the status must
		// differ from 200.
		assertNotEquals(200, EcpTestApp.post("/service/sequence/deletebyId?id=seq-none", "application/x-www-form-urlencoded", "").status);
	}

	@Test
	public void addBatchAndQueryAPageOnEveryPath() throws Exception {
		// rows b3 .. b9: sid, caption and id carry the index
		assertEquals(200, EcpTestApp.post("/service/sequence/addBatch", JSON,
				"{\"sid\":\"b\",\"caption\":\"batch\",\"id\":0,\"max\":10,\"min\":3,\"step\":0}").status);
		// min 3 and max 10 produce the seven rows b3 to b9, counted here by their captions, which
		// start with batch.
		assertEquals(7, jdbc.queryForObject("SELECT COUNT(*) FROM XTMAXIID WHERE BZ LIKE 'batch%'", Integer.class).intValue());
		assertEquals("batch5", caption("b5"));

		for (String type : new String[] { "0", "1", "2" }) {
			// the JDBC path filters by column, the JPA paths by property
			String filter = URLEncoder.encode("1".equals(type) ? "{\"BZ\":\"batch4\"}" : "{\"caption\":\"batch4\"}", "UTF-8");
			ReflectionTestUtils.setField(query, "queryType", type);
			Response page = EcpTestApp.get("/query/sequence/findListWithPage?page=1&pageSize=3");
			assertEquals(type, 200, page.status);
			// Splitting on the sid key yields one more piece than the key's occurrences, so three
			// records give four pieces and a count of 3.
			assertEquals(type + ": " + page.body, 3, page.body.split("\"sid\"").length - 1);
			Response one = EcpTestApp.get("/query/sequence/findListWithPage?page=0&pageSize=5&filter=" + filter);
			// The quotes around b4 and b5 match exact sid values, so the check is not fooled by a
			// sid that merely starts with the same text.
			assertTrue(type + ": " + one.body, one.body.contains("\"b4\"") && !one.body.contains("\"b5\""));
		}
	}

	@Test
	public void entityMonitorEndpoints() throws Exception {
		// the list holds the entities merged into the live factory by a lazy load (none when all were loaded at start)
		Response all = EcpTestApp.get("/actuator/getAllEntity");
		assertEquals(200, all.status);
		assertTrue(all.body, all.body.startsWith("[\"total:"));
		// An entity name that is not mapped gets an answer containing false.
		assertTrue(EcpTestApp.get("/actuator/getEntity?entityname=no.such.Entity").body.contains("false"));

		Response refresh = EcpTestApp.get("/actuator/refreshEntity?entityname=no.such.Entity");
		assertTrue(refresh.body, refresh.body.contains("error:"));

		// The last call sets the flag back to true, so the test ends with the loading state on.
		assertTrue(EcpTestApp.get("/actuator/setEntityLoadFlag?flag=false").body.contains("current state: false"));
		assertTrue(EcpTestApp.get("/actuator/setEntityLoadFlag?flag=true").body.contains("current state: true"));
	}
}

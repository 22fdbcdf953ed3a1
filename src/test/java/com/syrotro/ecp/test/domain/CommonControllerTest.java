/*
 * Drives MemoController over HTTP through EcpTestApp. The first test adds two memos, reads one
 * back by id and then pages with a filter. The second test adds and deletes through JSON array
 * bodies. Memos M1 and M2 stay in the store after the test ends.
 */
package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.test.EcpTestApp;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CommonController: an application's controller answers /add, /find and /findListWithPage
 * with a "key:value" filter and page "pageNo:0,pageSize:20".
 */
public class CommonControllerTest {

	private static final String BASE = "/test/domain/memo";

	@BeforeClass
	public static void start() {
		EcpTestApp.start();
	}

	@Test
	public void addFindAndFindListWithPage() throws Exception {
		EcpTestApp.Response added = EcpTestApp.post(BASE + "/add", "application/json", "{\"gid\":\"M1\",\"title\":\"memo-a\"}");
		assertEquals(added.body, 200, added.status);
		// M2 is added without a status check; it exists so that the filter has a row to pick while
		// leaving M1 out.
		EcpTestApp.post(BASE + "/add", "application/json", "{\"gid\":\"M2\",\"title\":\"memo-b\"}");

		EcpTestApp.Response found = EcpTestApp.get(BASE + "/find?id=M1");
		assertEquals(found.body, 200, found.status);
		assertTrue(found.body, found.body.contains("\"title\":\"memo-a\""));

		// The filter and the page are sent as "key:value" text, URL-encoded because they hold
		// colons and commas.
		EcpTestApp.Response page = EcpTestApp.get(BASE + "/findListWithPage?filter=" + URLEncoder.encode("title:memo-b", "UTF-8")
				+ "&page=" + URLEncoder.encode("pageNo:0,pageSize:20", "UTF-8"));
		assertEquals(page.body, 200, page.status);
		assertTrue(page.body, page.body.contains("\"gid\":\"M2\""));
		// The absence of M1 shows the title filter was applied, not just a listing of the whole
		// table.
		assertTrue(page.body, !page.body.contains("\"gid\":\"M1\""));
	}

	@Test
	public void listBodiesAreReadAsTheParameterElementType() throws Exception {
		// a value may hold the media type's text; the ids of deleteByIdList are the controller's ID type
		EcpTestApp.Response added = EcpTestApp.post(BASE + "/addList", "application/json", "[{\"gid\":\"M9\",\"title\":\"see application/json\"}]");
		assertEquals(added.body, 200, added.status);
		assertTrue(EcpTestApp.get(BASE + "/find?id=M9").body.contains("see application/json"));
		// The body is a JSON array of plain ids, and each element must be read as a String, the
		// controller's ID type.
		EcpTestApp.Response deleted = EcpTestApp.post(BASE + "/deleteByIdList", "application/json", "[\"M9\"]");
		assertEquals(deleted.body, 200, deleted.status);
		assertTrue(!EcpTestApp.get(BASE + "/find?id=M9").body.contains("M9"));
	}
}

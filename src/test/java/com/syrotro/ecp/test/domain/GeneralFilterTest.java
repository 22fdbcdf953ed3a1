package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrotro.ecp.core.framework.web.GeneralFilter;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * GeneralFilter: the GeneralFilter bean runs the IFilter beans whose mapping is part of the
 * request path; a delegate answering false stops the rest and is named in the request attribute "filter-proxy".
 * The program hands every request to it; a refused request goes no further.
 */
public class GeneralFilterTest {

	private GeneralFilter filter;

	@Before
	public void start() {
		filter = EcpTestApp.start().getBean(GeneralFilter.class);
		PathFilter.RUNS.clear();
	}

	private static MockHttpServletRequest request(String uri) {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", uri);
		req.setQueryString("a=/orders");
		return req;
	}

	@Test
	public void runsTheDelegateWhoseMappingMatchesThePath() throws Exception {
		MockHttpServletRequest req = request("/app/orders/list");
		filter.doFilter(req, new MockHttpServletResponse());
		assertEquals(Collections.singletonList("orders"), PathFilter.RUNS);
		assertNull(req.getAttribute("filter-proxy"));
	}

	@Test
	public void aRefusingDelegateStopsTheChain() throws Exception {
		MockHttpServletRequest req = request("/app/orders/blocked");
		filter.doFilter(req, new MockHttpServletResponse());
		assertEquals(Arrays.asList("orders", "blocked"), PathFilter.RUNS);
		assertEquals("blocked", req.getAttribute("filter-proxy"));

		PathFilter.RUNS.clear();
		filter.doFilter(request("/app/other"), new MockHttpServletResponse());
		assertEquals(Collections.emptyList(), PathFilter.RUNS);
	}

	@Test
	public void everyRequestGoesThroughTheDelegatesAndARefusingOneEndsIt() throws Exception {
		assertEquals(404, EcpTestApp.get("/app/orders/list").status);
		assertEquals(Collections.singletonList("orders"), PathFilter.RUNS);
		EcpTestApp.Response refused = EcpTestApp.get("/app/orders/blocked");
		assertEquals(Arrays.asList("orders", "orders", "blocked"), PathFilter.RUNS);
		assertEquals(200, refused.status);
		assertEquals("", refused.body);
	}
}

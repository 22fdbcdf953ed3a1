/*
 * Provides a two-node chain inside one program for the memory chain log tests. /logtest/chain logs
 * a marker line and then calls /logtest/leaf on the same server, which logs its own marker line
 * and answers "leaf " plus the marker. The client parameter chooses how the outbound call is made,
 * and each client carries the chain log's interceptors so that the leaf request joins the caller's
 * log.
 */
package com.syrotro.ecp.test.log;

import com.syrotro.ecp.framework.log.memorychainlog.instrument.MCLHttpRequestInterceptor;
import com.syrotro.ecp.framework.log.memorychainlog.instrument.MCLHttpResponseInterceptor;
import com.syrotro.ecp.framework.log.memorychainlog.instrument.MCLRestTemplateInterceptor;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * Test-only endpoints for the memory chain log: /logtest/chain calls /logtest/leaf of the same
 * program (the second node of the chain) through a RestTemplate or an HttpClient carrying the chain log's
 * interceptors.
 */
@RestController
@RequestMapping("/logtest")
public class LogTestController {

	private static final IEcpLog LOG = EcpLogFactory.getLog(LogTestController.class);

	@RequestMapping("/leaf")
	public String leaf(@RequestParam(name = "marker", required = false) String marker) {
		LOG.info("leaf marker " + marker);
		return "leaf " + marker;
	}

	@RequestMapping("/chain")
	public String chain(@RequestParam("client") String client, @RequestParam("marker") String marker, HttpServletRequest request) throws Exception {
		LOG.info("chain marker " + marker);
		// Built from the local port and context path of the incoming request, so the call returns
		// to this same server on whatever port the test program picked.
		String url = "http://127.0.0.1:" + request.getLocalPort() + request.getContextPath() + "/logtest/leaf?marker=" + marker;
		// Only "http" selects HttpClient; any other value, including "rest", falls through to the
		// RestTemplate.
		if ("http".equals(client)) {
			// The request interceptor is added first and the response interceptor last;
			// try-with-resources closes the client after the body is read.
			try (CloseableHttpClient http = HttpClientBuilder.create().addInterceptorFirst(new MCLHttpRequestInterceptor())
					.addInterceptorLast(new MCLHttpResponseInterceptor()).build()) {
				return EntityUtils.toString(http.execute(new HttpGet(url)).getEntity());
			}
		}
		RestTemplate rest = new RestTemplate();
		// A new RestTemplate is built for each call, with the chain log interceptor as its only
		// interceptor.
		rest.setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList(new MCLRestTemplateInterceptor()));
		return rest.getForObject(url, String.class);
	}
}

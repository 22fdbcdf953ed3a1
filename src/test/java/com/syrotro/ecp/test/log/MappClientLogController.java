/*
 * Lets the chain log test drive an outbound call made through MappClient instead of a plain
 * client. /logtest/mappclient logs a marker line and calls /logtest/leaf on the same server. The
 * client parameter picks which MappClient instance makes the call, and the leaf's answer is
 * returned unchanged.
 */
package com.syrotro.ecp.test.log;

import com.syrotro.ecp.core.mapp.client.MappClient;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test-only endpoint: /logtest/mappclient calls /logtest/leaf of the same program through
 * MappClient, either the shared pooled INSTANCE (HttpClient) or a simple-factory one (getINSTANCE).
 */
@RestController
@RequestMapping("/logtest")
public class MappClientLogController {

	private static final IEcpLog LOG = EcpLogFactory.getLog(MappClientLogController.class);

	@RequestMapping("/mappclient")
	public String call(@RequestParam("client") String client, @RequestParam("marker") String marker, HttpServletRequest request) {
		LOG.info("chain marker " + marker);
		// Points back to this server through the incoming request's port and context path, as in
		// LogTestController.
		String url = "http://127.0.0.1:" + request.getLocalPort() + request.getContextPath() + "/logtest/leaf?marker=" + marker;
		// "simple" uses getINSTANCE(3000, 10000); any other value, including "pool", uses the
		// shared INSTANCE.
		if ("simple".equals(client)) {
			return MappClient.getINSTANCE(3000, 10000).getForObject(url, String.class);
		}
		return MappClient.INSTANCE.getForObject(url, String.class);
	}
}

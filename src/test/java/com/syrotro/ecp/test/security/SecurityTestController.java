package com.syrotro.ecp.test.security;

import com.syrotro.ecp.security.check.LoginSessionCheck;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test-only endpoints (META-INF/ecp-spring/ecp.test-security.xml) behind the SecurityFilter: they
 * show what the controller receives.
 */
@RestController
public class SecurityTestController {

	/** The request parameters as the controller sees them: a=1&b=2, sorted. */
	@RequestMapping({ "/test/security/echo", "/test/security/rich" })
	public String echo(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String[]> e : new TreeMap<String, String[]>(request.getParameterMap()).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue()[0]);
		}
		return sb.toString();
	}

	/** The body as the controller receives it, after the message converter's security decoding. */
	@PostMapping("/test/security/body")
	public String body(@RequestBody String body) {
		return "got:" + body;
	}

	/** LoginSessionCheck (not in the filter's chain) run on this request. */
	@RequestMapping({ "/test/security/login/check", "/test/security/login/open" })
	public String loginSession(HttpServletRequest request) {
		return String.valueOf(new LoginSessionCheck().doAction(request));
	}
}

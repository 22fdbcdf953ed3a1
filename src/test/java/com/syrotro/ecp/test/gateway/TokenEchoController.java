package com.syrotro.ecp.test.gateway;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import com.syrotro.ecp.framework.token.TokenHolder;

/** Test-only: answers with the request thread's token as ProxyFilter set it ("none" when unset). */
@RestController
public class TokenEchoController {

	@GetMapping("/gatewaytest/token")
	public String token() {
		String token = TokenHolder.INSTANCE.getToken();
		return token == null ? "none" : token;
	}
}

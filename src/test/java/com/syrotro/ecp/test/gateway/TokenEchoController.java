package com.syrotro.ecp.test.gateway;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.syrotro.ecp.framework.token.TokenHolder;

/** Test-only: answers with the request thread's token as ProxyFilter set it ("none" when unset); a POST adds its msg. */
@RestController
public class TokenEchoController {

	@GetMapping("/gatewaytest/token")
	public String token() {
		String token = TokenHolder.INSTANCE.getToken();
		return token == null ? "none" : token;
	}

	@PostMapping("/gatewaytest/token")
	public String token(@RequestParam String msg) {
		return token() + " " + msg;
	}
}

/*
 * Declares a client for the echo service at /ecp/mapp/echo whose /hello and /body mappings line up
 * with EchoController's /ecp/mapp/echo handlers.
 */
package com.syrotro.ecp.test.mapp;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

import com.syrotro.necp.core.service.exposedapi.ExposedApiClient;

/** An @ExposedApiClient of the echo service. */
@ExposedApiClient(name = "echo", target = "/ecp/mapp/echo")
public interface EchoApi {

	@GetMapping("/hello")
	String hello(@RequestParam("name") String name);

	@PostMapping("/body")
	String body(@RequestBody String body);
}

package com.syrotro.ecp.test.mapp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** The remote service of the mapp tests: the program itself, registered as vip /ecp/mapp/echo. */
@RestController
public class EchoController {

	@Autowired
	private EchoApi echoApi;

	/** Calls the echo service through the @ExposedApiClient proxy (a GET and a POST with a body). */
	@GetMapping("/mapptest/exposed")
	public String viaClient(@RequestParam("name") String name) {
		return echoApi.hello(name) + "|" + echoApi.body("{\"b\":2}");
	}

	@GetMapping("/ecp/mapp/echo/hello")
	public String hello(@RequestParam("name") String name, @RequestHeader(value = "trice_tid", required = false) String tid) {
		return "hello " + name + (tid == null ? "" : " traced");
	}

	@PostMapping("/ecp/mapp/echo/body")
	public String body(@RequestBody String body) {
		return "got " + body;
	}

	@GetMapping("/ecp/mapp/echo/slow")
	public String slow() throws InterruptedException {
		Thread.sleep(3000);
		return "slow";
	}
}

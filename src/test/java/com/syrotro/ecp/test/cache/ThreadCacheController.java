package com.syrotro.ecp.test.cache;

import com.syrotro.ecp.service.cache.impl.ehcache.EhcacheThreadImpl;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** Test-only: what the request thread's cache holds before and after a put within one request. */
@RestController
public class ThreadCacheController {

	@GetMapping("/cachetest/threadcache")
	public String threadCache(@RequestParam String v) {
		EhcacheThreadImpl<String, String> cache = new EhcacheThreadImpl<String, String>();
		String before = cache.get("k");
		cache.put("k", v);
		return before + "," + cache.get("k");
	}
}

/*
 * Serves GET /security/config/get, returning the security.check system property as plain text.
 */
package com.syrotro.ecp.security.service;

import com.syrotro.ecp.framework.rest.DynamicService;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@DynamicService
@RestController
@RequestMapping(value = "/security")
public class SecurityCommonService {
	@GetMapping(value = "/config/get")
	public String getConfig() {
		// Falls back to "true" when the property is unset, so checks read as on by default.
		return System.getProperty("security.check", "true");
	}
}

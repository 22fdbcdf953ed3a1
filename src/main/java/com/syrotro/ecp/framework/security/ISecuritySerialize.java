package com.syrotro.ecp.framework.security;

import org.springframework.http.HttpHeaders;

/**
 * Decodes (decrypts) a request body as the security settings require; found through the SPI.
 */
public interface ISecuritySerialize {
	String decodeJsonString(String value, HttpHeaders headers);
}

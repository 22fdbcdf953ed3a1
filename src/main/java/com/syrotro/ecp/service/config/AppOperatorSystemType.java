package com.syrotro.ecp.service.config;

/**
 * The operating system family the application runs on.
 */
public enum AppOperatorSystemType {
	Windows, Linux
}

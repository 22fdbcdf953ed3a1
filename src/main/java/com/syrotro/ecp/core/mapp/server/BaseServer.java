package com.syrotro.ecp.core.mapp.server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.syrotro.ecp.core.mapp.model.Rule;
import com.syrotro.ecp.core.mapp.model.Server;

/**
 * A proxy target: the path it is mapped to, its domain name and the rule that selects the requests
 * it takes. Requests and responses pass through unchanged.
 */
public class BaseServer implements Server {
	private static final Log log = LogFactory.getLog(BaseServer.class);

	private String path;
	private String domainName;
	private boolean isRewriting;
	private Rule rule;

	public HttpServletRequest preExecute(HttpServletRequest httpServletRequest) {
		return httpServletRequest;
	}

	public HttpServletResponse postExecute(HttpServletResponse httpServletResponse) {
		return httpServletResponse;
	}

	public void setConnectionExceptionRecieved(Exception e) {
		log.warn("connection to " + domainName + path + " failed: " + e.getMessage());
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isRewriting() {
		return isRewriting;
	}

	/** "true" (any case) turns rewriting on. */
	public void setIsRewriting(String isRewriting) {
		this.isRewriting = "true".equalsIgnoreCase(isRewriting);
	}

	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}
}

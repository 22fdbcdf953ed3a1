package com.syrotro.ecp.core.mapp.filter;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.syrotro.ecp.core.mapp.model.Server;

/**
 * The proxy's servers in order; a request goes to the first whose rule matches it.
 */
public class ServerChain {

	private final List<Server> servers;

	public ServerChain(List<Server> servers) {
		this.servers = servers;
	}

	/** The first server whose rule matches the request, or null when none does. */
	public Server evaluate(HttpServletRequest request) {
		for (Server server : servers) {
			if (server.getRule() != null && server.getRule().matches(request)) {
				return server;
			}
		}
		return null;
	}
}

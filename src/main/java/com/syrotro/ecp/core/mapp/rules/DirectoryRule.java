package com.syrotro.ecp.core.mapp.rules;

import javax.servlet.http.HttpServletRequest;

/**
 * Rule matching the requests under one directory of the application (the path after the context path).
 */
public class DirectoryRule extends BaseRule {

	private String directory = "/";

	/**
	 * The directory to match, for example "/" (everything) or "/app/"; a missing leading or trailing
	 * slash is added.
	 */
	public void setDirectory(String directory) {
		String dir = directory == null ? "/" : directory.trim();
		if (!dir.startsWith("/")) {
			dir = "/" + dir;
		}
		if (!dir.endsWith("/")) {
			dir = dir + "/";
		}
		this.directory = dir;
	}

	public String getDirectory() {
		return directory;
	}

	public boolean matches(HttpServletRequest request) {
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		if (contextPath != null && uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		if (!uri.startsWith("/")) {
			uri = "/" + uri;
		}
		return uri.startsWith(directory) || (uri + "/").equals(directory);
	}

	/** Strips the directory from a path under it, keeping the leading slash. */
	@Override
	public String process(String uri) {
		if (uri.startsWith(directory)) {
			return uri.substring(directory.length() - 1);
		}
		return uri;
	}

	/** Puts the directory back in front of an absolute path. */
	@Override
	public String revert(String uri) {
		if (uri.startsWith("/")) {
			return directory + uri.substring(1);
		}
		return uri;
	}
}

package com.syrotro.ecp.security;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.validation.ValidationException;

/**
 * The wrapper SecurityFilter puts around a REST request: it refuses (ValidationException) a
 * parameter value or a path info that carries an injection marker (a "../" path step; in the path
 * info also a CR or LF, the decoded mhtml marker), and carries the headers the checks add for the
 * message converters (putHeader, seen through getHeader, getHeaders and getHeaderNames).
 */
public class SecurityParamsRequestWrapper extends HttpServletRequestWrapper {

	private static final String TRAVERSAL = "../";

	/** Headers added by putHeader, by lower-case name. */
	private final Map<String, String> addedHeaders = new LinkedHashMap<String, String>();

	public SecurityParamsRequestWrapper(HttpServletRequest request) {
		super(request);
		String pathInfo = request.getPathInfo();
		if (pathInfo != null && (pathInfo.indexOf(TRAVERSAL) > -1 || pathInfo.indexOf('\r') > -1 || pathInfo.indexOf('\n') > -1)) {
			throw new ValidationException("Injection in the path info: " + pathInfo);
		}
		Map<String, String[]> params = request.getParameterMap();
		if (params != null) {
			for (Map.Entry<String, String[]> entry : params.entrySet()) {
				String[] values = entry.getValue();
				if (values == null) {
					continue;
				}
				for (String value : values) {
					if (value != null && value.indexOf(TRAVERSAL) > -1) {
						throw new ValidationException("Injection in the parameter " + entry.getKey());
					}
				}
			}
		}
	}

	/** Adds (or replaces) a request header. */
	public void putHeader(String name, String value) {
		addedHeaders.put(name.toLowerCase(), value);
	}

	@Override
	public String getHeader(String name) {
		if (name != null && addedHeaders.containsKey(name.toLowerCase())) {
			return addedHeaders.get(name.toLowerCase());
		}
		return super.getHeader(name);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		if (name != null && addedHeaders.containsKey(name.toLowerCase())) {
			return Collections.enumeration(Collections.singletonList(addedHeaders.get(name.toLowerCase())));
		}
		return super.getHeaders(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		Set<String> names = new LinkedHashSet<String>();
		Enumeration<String> original = super.getHeaderNames();
		if (original != null) {
			names.addAll(Collections.list(original));
		}
		for (String name : new ArrayList<String>(addedHeaders.keySet())) {
			names.add(name);
		}
		return new KeyEnumeration(names.iterator());
	}
}

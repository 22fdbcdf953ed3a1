/*
 * Configurable IFilter whose doFilter appends its name to the shared RUNS list and returns the
 * pass flag. A test can then read which named instances ran and in what order. The pass flag is
 * false until setPass is called.
 */
package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.web.IFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/** An application's IFilter delegate (a bean): notes each run and answers as configured. */
public class PathFilter implements IFilter {

	/**
	 * Static and shared by every instance, and never cleared here. It is copy-on-write, so a test
	 * can read it while filters add to it.
	 */
	static final List<String> RUNS = new CopyOnWriteArrayList<String>();

	private String name;
	private String mapping;
	private boolean pass;

	@Override
	public boolean doFilter(ServletRequest req, ServletResponse res) {
		RUNS.add(name);
		return pass;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}
}

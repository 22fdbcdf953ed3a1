/*
 * Gives the session tests HTTP endpoints: set and setList create the session when needed, store a
 * value and return the session id; get reads without creating one; invalidate ends the session and
 * returns its id.
 */
package com.syrotro.ecp.test.session;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test-only: sets, reads and ends the HTTP session of the request.
 */
@RestController
@RequestMapping("/h6session")
public class SessionTestController {

	@RequestMapping("/set")
	public String set(HttpServletRequest request, @RequestParam("name") String name, @RequestParam("value") String value) {
		HttpSession session = request.getSession();
		session.setAttribute(name, value);
		return session.getId();
	}

	@RequestMapping("/setList")
	public String setList(HttpServletRequest request, @RequestParam("name") String name) {
		HttpSession session = request.getSession();
		// A List rather than a String shows how a collection comes back from the session store;
		// get renders it with String.valueOf.
		session.setAttribute(name, Arrays.asList("a", "b"));
		return session.getId();
	}

	@RequestMapping("/get")
	public String get(HttpServletRequest request, @RequestParam("name") String name) {
		// getSession(false) keeps a read from creating a session, so an unknown or invalidated id
		// yields the "no session" text the tests compare against.
		HttpSession session = request.getSession(false);
		return session == null ? "no session" : String.valueOf(session.getAttribute(name));
	}

	@RequestMapping("/invalidate")
	public String invalidate(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null) {
			return "no session";
		}
		String id = session.getId();
		session.invalidate();
		return id;
	}
}

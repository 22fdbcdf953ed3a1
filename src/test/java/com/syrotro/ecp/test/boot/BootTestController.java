/*
 * Endpoints that BootTest calls: echo passes a posted Item through the JSON converters both ways,
 * value returns a fixed string, and put and get store and read the session attribute v.
 */
package com.syrotro.ecp.test.boot;

import java.util.Date;

import javax.servlet.http.HttpSession;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test-only endpoints (META-INF/ecp-spring/ecp.test-boot.xml) that use the session and the JSON
 * converters the way an application's controller does.
 */
@RestController
public class BootTestController {

	@PostMapping("/test/boot/echo")
	public Item echo(@RequestBody Item item) {
		return item;
	}

	@GetMapping("/test/boot/value")
	public String value() {
		return "x";
	}

	@GetMapping("/test/boot/session/put")
	public String put(HttpSession session, @RequestParam String v) {
		session.setAttribute("v", v);
		return "ok";
	}

	@GetMapping("/test/boot/session/get")
	public String get(HttpSession session) {
		// String.valueOf turns a missing attribute into the text null, which BootTest expects for
		// a request without the session cookie.
		return String.valueOf(session.getAttribute("v"));
	}

	/**
	 * Bean the JSON converters fill and write; date travels in the ECP date form.
	 */
	public static class Item {
		private String name;
		private Date date;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}
	}
}

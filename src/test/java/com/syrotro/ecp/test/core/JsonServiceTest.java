/*
 * Checks how JSONService reads and writes JSON: dates in the backslash-escaped /Date(ms+0800)/
 * text, quoted numbers, NaN, undefined values, enum ordinals and plain-text targets. The program
 * is started once before the tests, so the global configuration the date assertions depend on is
 * in place. Each test uses its own service instance, and the round-trip test reads back through
 * the static JSONUtil.
 */
package com.syrotro.ecp.test.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.service.json.IJSONService;
import com.syrotro.ecp.service.json.impl.JSONService;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JSON service (JSONService as IJSONService, and JSONUtil over it), in the started
 * program, whose MVC converter puts the date codec into fastjson's global configs.
 */
public class JsonServiceTest {

	/**
	 * Runs once for the class; every test relies on the program having started.
	 */
	@BeforeClass
	public static void startProgram() {
		EcpTestApp.start();
	}

	/** A bean with a date, as the callers serialise. */
	public static class Bill {
		private String code;
		private Date billDate;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public Date getBillDate() {
			return billDate;
		}

		public void setBillDate(Date billDate) {
			this.billDate = billDate;
		}
	}

	public enum Level {
		LOW, MIDDLE, HIGH
	}

	/**
	 * Created directly rather than fetched from the context; it still sees the global
	 * configuration set up at start.
	 */
	private final IJSONService service = new JSONService();

	@Test
	public void beanWithDateRoundTripsInTheMsPlus0800Form() {
		Bill bill = new Bill();
		bill.setCode("B1");
		// 1000 ms after the epoch; the written text carries the same 1000 with +0800 appended, and
		// reading back must give the same instant.
		bill.setBillDate(new Date(1000L));
		String json = service.toJsonString(bill);
		// The Java literal is the text \/Date(1000+0800)\/, so the backslashes remain even after
		// one JSON parse. The whole json is the failure message.
		assertEquals(json, "\\/Date(1000+0800)\\/", JSON.parseObject(json).getString("billDate"));
		Bill back = JSONUtil.fromJsonString(json, Bill.class);
		assertEquals("B1", back.getCode());
		assertEquals(new Date(1000L), back.getBillDate());
	}

	@Test
	public void quotedNumberReadsAsInteger() {
		// The quoted "12" converts to the Integer 12 instead of failing as a string.
		Integer value = service.fromJsonString("\"12\"", Integer.class);
		assertEquals(Integer.valueOf(12), value);
	}

	@Test
	public void nanReadsAsZero() {
		// The non-standard NaN token is accepted and reads as a number whose intValue is 0.
		Map<?, ?> map = service.fromJsonString("{\"a\":NaN}", Map.class);
		assertEquals(0, ((Number) map.get("a")).intValue());
	}

	// ---- rules the tests above rest on

	@Test
	public void undefinedKeysAreDropped() {
		// A key whose value is undefined is dropped, leaving only "a".
		Map<?, ?> map = service.fromJsonString("{\"a\":1,\"b\":undefined}", Map.class);
		assertEquals(1, map.size());
		assertFalse(map.containsKey("b"));
	}

	@Test
	public void unescapedDateFormReadsBackToo() {
		// Here JSON decoding turns \/ into /, so the value arrives as /Date(3000+0800)/ and must
		// still parse to 3000 ms.
		Bill back = service.fromJsonString("{\"billDate\":\"\\/Date(3000+0800)\\/\"}", Bill.class);
		assertEquals(new Date(3000L), back.getBillDate());
	}

	@Test
	public void dateTextAndEnumOrdinalAndPlainTextTargets() {
		assertEquals(new Date(1000L), service.fromJsonString("/Date(1000+0800)/", Date.class));
		// Ordinal 1 is MIDDLE, since LOW is 0.
		assertEquals(Level.MIDDLE, service.fromJsonString("1", Level.class));
		// A String target returns the input text as is, without parsing it into an object.
		assertEquals("{\"a\":1}", service.fromJsonString("{\"a\":1}", String.class));
		// 86400000 is one day in milliseconds.
		assertEquals(Long.valueOf(TimeUnit.DAYS.toMillis(1)), service.fromJsonString("86400000", Long.class));
	}

	@Test
	public void withoutJclsWritesTheSameDates() {
		Bill bill = new Bill();
		bill.setBillDate(new Date(2000L));
		String json = service.toJsonWithoutJcls(bill);
		assertEquals(json, "\\/Date(2000+0800)\\/", JSON.parseObject(json).getString("billDate"));
		// The output must not contain the text jcls anywhere.
		assertFalse(json, json.contains("jcls"));
	}

	@Test(expected = RuntimeException.class)
	public void textThatIsNoNumberFailsForANumberTarget() {
		// "x1" cannot be read as a number, so a RuntimeException is expected.
		service.fromJsonString("x1", Integer.class);
	}
}

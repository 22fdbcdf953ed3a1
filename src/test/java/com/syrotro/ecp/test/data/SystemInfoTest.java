package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** GET /actuator/systeminfo over MariaDB (its database queries are Oracle/MySQL only). */
public class SystemInfoTest {

	@Test
	public void systemInfoFromMariaDb() throws Exception {
		MariaDbProgram.start();
		String[] answer = MariaDbProgram.call("GET", "/actuator/systeminfo", null, null);
		assertEquals(answer[1], "200", answer[0]);
		JSONObject info = JSON.parseObject(answer[1]);
		assertTrue(info.getLongValue("upTime") > 0);
		// queries per second of uptime, and the size of schema `test` in MB
		assertTrue(answer[1], info.getDoubleValue("dbAverageTime") > 0);
		assertTrue(answer[1], info.containsKey("dbTableSpace"));
	}
}

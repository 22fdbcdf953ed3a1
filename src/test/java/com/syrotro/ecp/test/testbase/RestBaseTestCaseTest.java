package com.syrotro.ecp.test.testbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.core.service.dataaccess.ctrl.SequenceQueryService;
import com.syrotro.ecp.core.service.dataaccess.ctrl.SequenceService;
import com.syrotro.ecp.core.service.dataaccess.util.ConnectionProviderImpl;
import com.syrotro.ecp.core.service.web.test.EcpRestBaseTestCase;
import com.syrotro.ecp.framework.util.AppServerUtil;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.necp.core.service.tool.SpringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * A test as an application writes one, extending EcpRestBaseTestCase (EcpJUnit4ClassRunner, the
 * contexts ecp-core, ecp.orm, ecp.service, ecp.i18n and ecp-web): it takes the sequence controllers of ecp.orm.xml
 * from its own context and calls them through the base's post/get/delete helpers (standalone MockMvc, fastjson).
 * Its context loads without the program: run alone, or (when the program was started in this JVM first) again
 * in a JVM of its own.
 */
public class RestBaseTestCaseTest extends EcpRestBaseTestCase {

	private static final String SID = "testbase-seq";

	@Autowired
	private SequenceService sequenceService;

	@Autowired
	private SequenceQueryService sequenceQueryService;

	@Autowired
	private ApplicationContext context;

	/** Whether the program runs in this JVM: only its servlet listeners set the app server before the runner. */
	private static boolean programHere;

	/** The tests' settings (ecp-test.properties) win over the runner's, for a program started later in this JVM too. */
	@BeforeClass
	public static void testSettings() {
		EcpTestApp.loadTestProperties();
		programHere = AppServerUtil.getAppServer() != null;
	}

	/** The test context's data beans set two statics of the data layer: point them at the program's again. */
	@AfterClass
	public static void restoreProgramStatics() {
		if (!programHere) {
			return;
		}
		ConfigurableApplicationContext program = EcpTestApp.start();
		ConnectionProviderImpl.setDataSource(program.getBean("dataSource", DataSource.class));
		SpringUtil.setTransactionTemplate(program.getBean("transactionTemplate", TransactionTemplate.class));
	}

	@Override
	public Object[] getController() {
		return new Object[] { sequenceService, sequenceQueryService, new RowController() };
	}

	/** An application's controller whose DELETE takes a body. */
	@RestController
	public static class RowController {
		@DeleteMapping("/testbase/row")
		public String delete(@RequestBody Map<String, Object> row) {
			return "deleted " + row.get("sid");
		}
	}

	@Test
	public void callsControllersThroughTheHelpers() throws Exception {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("sid", SID);
		row.put("caption", "testbase");
		row.put("id", 1);
		row.put("max", 100);
		row.put("min", 1);
		row.put("step", 5);
		assertTrue(post("/service/sequence/add", row, null, null).contains(SID));

		// the row is in the database of the test's own context (the program's settings: H2 in the JVM)
		JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
		assertEquals("testbase", jdbc.queryForObject("SELECT BZ FROM XTMAXIID WHERE IDENTNAME = ?", String.class, SID));

		Map<String, String> params = new LinkedHashMap<>();
		params.put("filter", "{\"caption\":\"testbase\"}");
		params.put("page", "0");
		params.put("pageSize", "5");
		String page = get("/query/sequence/findListWithPage", params, null);
		assertTrue(page, page.contains("\"" + SID + "\"") && page.contains("\"caption\":\"testbase\""));

		post("/service/sequence/deletebyId", null, Collections.singletonMap("id", SID), null);
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM XTMAXIID WHERE IDENTNAME = ?", Integer.class, SID).intValue());

		String deleted = delete("/testbase/row", Collections.singletonMap("sid", SID), null, null);
		assertTrue(deleted, deleted.contains("deleted " + SID));
	}

	@Test
	public void loadsAloneInAJvmOfItsOwn() throws Exception {
		if (!programHere) {
			return; // this JVM is one: the class's context loaded without the program
		}
		List<String> command = EcpTestApp.javaCommand(JUnitCore.class.getName(), new ArrayList<String>());
		command.add(getClass().getName());
		Process alone = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = StreamUtils.copyToString(alone.getInputStream(), StandardCharsets.UTF_8);
		assertEquals(out, 0, alone.waitFor());
	}
}

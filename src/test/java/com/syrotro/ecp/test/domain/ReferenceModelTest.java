/*
 * Seeds ECP_EF_TYPE with three rows through ISQLTemplate, then checks what ReferenceModelUtil and
 * TopicRole derive from them. RMA names its reference through the upper type id and version
 * columns. RMC names it only through an upper gid. RMD's gid points at a type that has a context.
 */
package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrotro.ecp.core.framework.annotations.TopicRole;
import com.syrotro.ecp.core.framework.tool.ReferenceModelUtil;
import com.syrotro.ecp.core.service.context.ICommonContext;
import com.syrotro.ecp.service.dataaccess.ISQLTemplate;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The reference model of a classId/typeId read from ECP_EF_TYPE (the program's table) through
 * ISQLTemplate, then cached; TopicRole falls back to the context of the referenced type.
 */
public class ReferenceModelTest {

	private static ISQLTemplate sql;

	@BeforeClass
	public static void start() {
		sql = EcpTestApp.start().getBean(ISQLTemplate.class);
		// For RMA the expected result {"RMA", "T1", "2"} keeps RMA's own classId and takes the
		// type from UPPERTYPEID and the version from REF_MODEL_VER.
		insert("RMA", "B", null, "T1", 2);
		// RMC has only UPPERGID; the test expects "C1_T1_2" split at its underscores into "C1",
		// "T1", "2".
		insert("RMC", "B", "C1_T1_2", null, null);
		insert("RMD", "B", "test.memo_memo_1", null, null);
	}

	private static void insert(String classId, String typeId, String upperGid, String upperTypeId, Integer ver) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("c", classId);
		p.put("t", typeId);
		p.put("g", upperGid);
		p.put("u", upperTypeId);
		p.put("v", ver);
		sql.executeSQL("INSERT INTO ECP_EF_TYPE (CLASSID, TYPEID, UPPERGID, UPPERTYPEID, REF_MODEL_VER)"
				+ " VALUES (:c, :t, :g, :u, :v)", p);
	}

	@Test
	public void referenceModelIsReadFromEcpEfTypeAndCached() {
		assertArrayEquals(new String[] { "RMA", "T1", "2" }, ReferenceModelUtil.getReferenceClassIdAndTypeId("RMA", "B"));
		assertArrayEquals(new String[] { "C1", "T1", "2" }, ReferenceModelUtil.getReferenceClassIdAndTypeId("RMC", "B"));
		// RMX has no row, so the lookup answers null.
		assertNull(ReferenceModelUtil.getReferenceClassIdAndTypeId("RMX", "B"));
		// Once the RMA row is deleted, getting the same array again shows the first lookup was
		// cached rather than read again.
		sql.executeSQL("DELETE FROM ECP_EF_TYPE WHERE CLASSID = :c", "c", "RMA");
		assertArrayEquals(new String[] { "RMA", "T1", "2" }, ReferenceModelUtil.getReferenceClassIdAndTypeId("RMA", "B"));
	}

	@Test
	public void aTypeThatReferencesAnotherFindsThatTypesContext() {
		// TopicRole falls back from RMD/B to the type its gid references, and answers that type's
		// context service name.
		assertEquals(ICommonContext.class.getName(), TopicRole.getServiceName("RMD", "B"));
	}
}

/*
 * Checks that OrgNoteDao and GeneralOrgBizDynamicDao return only notes whose createUnit is among
 * the units OrgUnitFilter grants. Setup saves notes G0, G1 and G2 under units ORGA, ORGB and ORGC,
 * each through its own business context. The assertions rely on save taking createUnit from that
 * context's org id. Each test queries as ORGA, which OrgUnitFilter maps to ORGA and ORGB.
 */
package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertEquals;

import com.syrotro.ecp.core.framework.domain.GeneralDynamicContext;
import com.syrotro.ecp.core.framework.domain.GeneralOrgBizDynamicDao;
import com.syrotro.ecp.core.framework.internal.context.BusinessContext;
import com.syrotro.ecp.core.framework.internal.context.EcpDataContext;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * GeneralOrg* family: a GeneralOrgQueryDao bean limits its queries to the units the
 * IUnitQueryFilter bean gives for the login unit and the model (classId/typeId from the entity name).
 */
public class OrgQueryTest {

	private static OrgNoteDao dao;

	@SuppressWarnings("unchecked")
	@BeforeClass
	public static void start() {
		ApplicationContext app = EcpTestApp.start();
		dao = app.getBean(OrgNoteDao.class);
		GeneralDynamicContext<OrbitNoteVO, ?> notes = app.getBean("orbitNoteContext", GeneralDynamicContext.class);
		String[] units = { "ORGA", "ORGB", "ORGC" };
		for (int i = 0; i < units.length; i++) {
			BusinessContext biz = new BusinessContext();
			biz.setUserId("u");
			biz.setOrgId(units[i]);
			EcpDataContext ctx = new EcpDataContext();
			ctx.setBusinessContext(biz);
			// Every note shares the title "org-note" that the tests filter on. The codes run G0 to
			// G2 in step with the units.
			notes.save(ctx, new OrbitNoteVO("G" + i, "org-note", 4));
		}
	}

	/**
	 * A TreeSet sorts and removes duplicates, so the string is "[ORGA, ORGB]" whatever the row
	 * order or count.
	 */
	private static Set<String> units(List<OrbitNotePO> list) {
		Set<String> units = new TreeSet<String>();
		for (OrbitNotePO po : list) {
			units.add(po.getCreateUnit());
		}
		return units;
	}

	@Test
	public void findListByFilterSeesOnlyThePermittedUnits() {
		Map<String, Object> filter = new HashMap<String, Object>();
		filter.put("title", "org-note");
		assertEquals("[ORGA, ORGB]", units(dao.findListByFilter("ORGA", null, filter, 1, 20)).toString());
		// OrgUnitFilter records its last call. This shows the DAO passed the login unit and the
		// classId/typeId derived from its entity name.
		assertEquals("ORGA/dmnorbit/t1", OrgUnitFilter.asked);
		filter = new HashMap<String, Object>();
		filter.put("title", "org-note");
		// Expected count is 2: G0 (ORGA) and G1 (ORGB); G2 under ORGC is excluded.
		assertEquals(2, dao.countByCondition("ORGA", null, filter));
	}

	@Test
	public void pagedQueryOptionIsLimitedToo() {
		QueryOption option = new QueryOption();
		option.setHql("and title = :title");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("title", "org-note");
		option.setParam(param);
		assertEquals("[ORGA, ORGB]", units(dao.findListByPageWithCondition("ORGA", option, 1, 20)).toString());
	}

	@Test
	public void orgBizDynamicDaoFindsByPrimaryKeyWithinTheUnits() {
		GeneralOrgBizDynamicDao<OrbitNotePO> bizDao = new GeneralOrgBizDynamicDao<OrbitNotePO>();
		// G0 was saved under ORGA, which lies within ORGA's permitted units, so the lookup by
		// primary key finds it.
		assertEquals("ORGA", bizDao.find("ORGA", OrbitNoteTransfer.ENTITY, "G0").getCreateUnit());
	}
}

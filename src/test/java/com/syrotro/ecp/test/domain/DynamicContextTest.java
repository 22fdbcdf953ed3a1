/*
 * Saves and reads a dynamic entity through the orbitNoteContext bean. The entity is addressed by
 * its classId and typeId, and its orbit fields are filled from the business context of each call.
 * The helper as builds the EcpDataContext that carries the user and org into save. The second test
 * builds a query role by hand and checks that a quote in a condition value still matches.
 */
package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.syrotro.ecp.core.framework.domain.GeneralDynamicContext;
import com.syrotro.ecp.core.framework.domain.GeneralDynamicQueryDao;
import com.syrotro.ecp.core.framework.domain.GeneralDynamicQueryRole;
import com.syrotro.ecp.core.framework.internal.context.BusinessContext;
import com.syrotro.ecp.core.framework.internal.context.EcpDataContext;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * GeneralDynamic* family: a GeneralDynamicContext bean saves a dynamic entity named by
 * classId/typeId ("dmnorbit_t1", an hbm mapping loaded on first use) and fills the orbit fields from the
 * business context.
 */
public class DynamicContextTest {

	/**
	 * The second type parameter is never used, so it stays a wildcard.
	 */
	private static GeneralDynamicContext<OrbitNoteVO, ?> context;
	private static IHibernateTemplate hibernate;

	@SuppressWarnings("unchecked")
	@BeforeClass
	public static void start() {
		ApplicationContext app = EcpTestApp.start();
		context = app.getBean("orbitNoteContext", GeneralDynamicContext.class);
		hibernate = app.getBean(IHibernateTemplate.class);
	}

	/**
	 * save reads the user and org from this business context to fill the creator, the create unit
	 * and the last updater.
	 */
	private static EcpDataContext as(String user, String org) {
		BusinessContext biz = new BusinessContext();
		biz.setUserId(user);
		biz.setOrgId(org);
		EcpDataContext ctx = new EcpDataContext();
		ctx.setBusinessContext(biz);
		return ctx;
	}

	@Test
	public void saveByClassIdAndTypeIdFillsTheOrbitFields() {
		// State 4 creates the row; the first save sets creator, createUnit and lastUpdater to
		// u1/ORG1 and fills in a create time.
		context.save(as("u1", "ORG1"), new OrbitNoteVO("N1", "first", 4));
		OrbitNotePO po = (OrbitNotePO) hibernate.find(OrbitNoteTransfer.ENTITY, "N1");
		assertEquals("first", po.getTitle());
		assertEquals("u1", po.getCreator());
		assertEquals("ORG1", po.getCreateUnit());
		assertEquals("u1", po.getLastUpdater());
		assertNotNull(po.getCreateTime());

		// The pair "dmnorbit", "t1" names the same entity that the direct read above uses.
		OrbitNoteVO vo = context.findOrNew(null, "dmnorbit", "t1", "N1");
		vo.setTitle("second");
		// State 8 makes the next save update the existing row.
		vo.setModelState(8);
		context.save(as("u2", "ORG2"), vo);
		po = (OrbitNotePO) hibernate.find(OrbitNoteTransfer.ENTITY, "N1");
		assertEquals("second", po.getTitle());
		// On update, creator and createUnit keep the values from the first save, while lastUpdater
		// changes to u2.
		assertEquals("u1", po.getCreator());
		assertEquals("ORG1", po.getCreateUnit());
		assertEquals("u2", po.getLastUpdater());
	}

	@Test
	public void conditionValueWithAQuoteIsBoundAsAValue() {
		context.save(as("u1", "ORG1"), new OrbitNoteVO("N2", "it's", 4));
		// The role is built outside Spring, so its DAO and transfer must be set before it can
		// query.
		GeneralDynamicQueryRole<OrbitNoteVO, OrbitNotePO, GeneralDynamicQueryDao<OrbitNotePO>, OrbitNoteTransfer> role = new GeneralDynamicQueryRole<>();
		role.setEntityDao(new GeneralDynamicQueryDao<OrbitNotePO>());
		role.setTransfer(new OrbitNoteTransfer());
		ItemCondition title = new ItemCondition();
		title.setConditionField("title");
		title.setOperator("6");
		// The value holds a single quote; finding N2 shows the value reached the query intact.
		title.setValue("it's");
		List<OrbitNoteVO> found = role.findListByPageWithCondition(null, "dmnorbit", "t1", Collections.singletonList(title), 1, 10);
		assertEquals("N2", found.get(0).getCode());
	}
}

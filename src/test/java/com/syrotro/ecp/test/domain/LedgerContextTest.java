/*
 * Tests the ledger family: a GeneralContext bean over LedgerRole, LedgerTransfer and LedgerDao on
 * ECPSessionFactory. The stored helper reads the PO directly through Hibernate, bypassing the
 * context and the transfer. The tests check that save acts on the model state and that saveList
 * groups its writes by kind.
 */
package com.syrotro.ecp.test.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrotro.ecp.core.framework.domain.GeneralContext;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * General* family: a GeneralContext bean over GeneralRole, a VO/PO transfer and an EntityDAO on
 * ECPSessionFactory (H2); save follows the model state, saveList runs adds, updates, then deletes.
 */
public class LedgerContextTest {

	private static GeneralContext<LedgerVO, LedgerRole> context;
	private static IHibernateTemplate hibernate;

	@SuppressWarnings("unchecked")
	@BeforeClass
	public static void start() {
		ApplicationContext app = EcpTestApp.start();
		context = app.getBean("ledgerContext", GeneralContext.class);
		hibernate = app.getBean(IHibernateTemplate.class);
	}

	/**
	 * Returns null when no row has the code.
	 */
	private static LedgerPO stored(String code) {
		return (LedgerPO) hibernate.find(LedgerPO.class.getName(), code);
	}

	@Test
	public void saveFollowsTheModelState() {
		// The model state decides the write. State 4 adds "new" and state 8 overwrites it with
		// "modified". State 1 leaves the row as it was, and state 2 deletes it whatever the title.
		context.save(null, new LedgerVO("L1", "new", 4));
		assertEquals("new", stored("L1").getTitle());
		context.save(null, new LedgerVO("L1", "modified", 8));
		assertEquals("modified", stored("L1").getTitle());
		context.save(null, new LedgerVO("L1", "ignored", 1));
		assertEquals("modified", context.findOrNew(null, "L1").getTitle());
		context.save(null, new LedgerVO("L1", "modified", 2));
		assertNull(stored("L1"));
	}

	@Test
	public void saveListAddsThenUpdatesThenDeletes() {
		context.save(null, new LedgerVO("L2", "two", 4));
		context.save(null, new LedgerVO("L3", "three", 4));
		// Clearing WRITES leaves only the writes of saveList in the list.
		LedgerDao.WRITES.clear();
		// The list mixes one delete (L3), one update (L2) and two adds (L4, L5). WRITES shows them
		// grouped as "add2", "update1", "delete1", adds first and deletes last.
		context.saveList(null, Arrays.asList(new LedgerVO("L3", "three", 2), new LedgerVO("L2", "two!", 8),
				new LedgerVO("L4", "four", 4), new LedgerVO("L5", "five", 4)));
		assertEquals(Arrays.asList("add2", "update1", "delete1"), LedgerDao.WRITES);
		assertEquals("two!", stored("L2").getTitle());
		assertEquals("five", stored("L5").getTitle());
		assertNull(stored("L3"));
	}

	@Test
	public void findByMultiKeysWithNoKeysFindsNothing() {
		context.save(null, new LedgerVO("L6", "six", 4));
		// An empty key list finds nothing, even though L6 is stored.
		assertEquals(0, context.getGeneralRole().getEntityDao().findByMultiKeys(new ArrayList<Map<String, Object>>()).size());
	}

	@Test
	public void findOrNewOnAMissingKeyGivesANewVO() {
		// A missing code gives a new instance of the VO class from getVOClass, with a null code.
		LedgerVO fresh = context.findOrNew(null, "no-such-code");
		assertNull(fresh.getCode());
		assertEquals(LedgerVO.class, fresh.getClass());
	}
}

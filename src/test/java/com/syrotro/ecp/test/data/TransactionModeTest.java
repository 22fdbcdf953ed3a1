/*
 * Checks which PlatformTransactionManager the program builds for each transaction.mode, and that
 * each one behaves as a manager should. The context and the Hibernate template are set once in
 * start and shared by every test. managerFor sets the mode as a system property for the length of
 * a single getObject call on the factory bean. The hibernate test then commits one write and rolls
 * back another through a TransactionTemplate. The repository test works differently: it drives a
 * separate MariaDB program over HTTP and reads the row back with plain JDBC.
 */
package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.framework.transaction.TransactionManagerFactoryBean;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.necp.core.service.transaction.EmptyTransactionManager;
import com.syrotro.necp.core.service.transaction.EmptyUserTransaction;
import com.syrotro.necp.core.service.transaction.HibernateTransactionManagerExt;
import com.syrotro.necp.core.service.transaction.JpaTransactionManagerExt;
import com.syrotro.necp.core.service.transaction.JtaTransactionManagerExt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The program's TransactionManagerFactoryBean for each transaction.mode (JPA, the default;
 * hibernate; jta without a JTA manager, VPD off), and a rollback undoing a write made through
 * ECPSessionFactory under the hibernate manager; a Spring Data repository's save committed in hibernate mode.
 */
public class TransactionModeTest {

	private static ApplicationContext context;
	private static IHibernateTemplate hibernate;

	@BeforeClass
	public static void start() {
		context = EcpTestApp.start();
		hibernate = context.getBean(IHibernateTemplate.class);
	}

	/** the manager the program's factory bean gives for a mode */
	private static PlatformTransactionManager managerFor(String mode) throws Exception {
		// The "&" prefix asks Spring for the factory bean itself rather than the manager it
		// already produced, so getObject can build a new manager under another mode.
		TransactionManagerFactoryBean factory = context.getBean("&transactionManager", TransactionManagerFactoryBean.class);
		// The old value is saved so the finally block can put it back whether getObject returns or
		// throws. A null old value is cleared instead of set, because System.setProperty rejects a
		// null value.
		String old = System.getProperty("transaction.mode");
		System.setProperty("transaction.mode", mode);
		try {
			// getObject runs while the property holds the requested mode, so the returned manager
			// reflects that mode and not the one used at startup.
			return (PlatformTransactionManager) factory.getObject();
		} finally {
			if (old == null) {
				System.clearProperty("transaction.mode");
			} else {
				System.setProperty("transaction.mode", old);
			}
		}
	}

	@Test
	public void jpaIsTheDefaultMode() {
		// Only the bean built at startup is checked here; with no mode set it is the JPA manager.
		assertTrue(context.getBean("transactionManager") instanceof JpaTransactionManagerExt);
	}

	@Test
	public void hibernateModeCommitsAndRollsBack() throws Exception {
		PlatformTransactionManager tm = managerFor("hibernate");
		assertTrue(tm instanceof HibernateTransactionManagerExt);
		// One template serves both runs; the first callback returns normally and so commits "hm1".
		TransactionTemplate template = new TransactionTemplate(tm);
		template.execute(status -> {
			hibernate.persist(new DataOrder("hm1", "kept", 1));
			return null;
		});
		try {
			// A runtime exception thrown from the callback makes TransactionTemplate roll back and
			// rethrow it, which the catch below absorbs.
			template.execute(status -> {
				hibernate.persist(new DataOrder("hm2", "rolled back", 2));
				throw new IllegalStateException("roll back");
			});
		} catch (IllegalStateException expected) {
			// rolled back
		}
		// "hm1" must be stored and "hm2" must be absent, which shows that the commit and the
		// rollback both took effect through the same manager.
		assertNotNull(hibernate.find(DataOrder.class.getName(), "hm1"));
		assertNull(hibernate.find(DataOrder.class.getName(), "hm2"));
	}

	@Test
	public void repositorySaveCommitsInHibernateMode() throws Exception {
		// the program over MariaDB runs in transaction.mode=hibernate; the add endpoint saves through SequenceRepository
		MariaDbProgram.start();
		// The nanoTime suffix gives each run its own sid, so a row left by an earlier run cannot
		// satisfy the check below.
		String sid = "tm-" + System.nanoTime();
		String[] added = MariaDbProgram.call("POST", "/service/sequence/add", null, "{\"sid\":\"" + sid + "\",\"caption\":\"kept\",\"id\":1}");
		// Index 0 of the call's result must equal "200"; index 1 only serves as the failure
		// message.
		assertEquals(added[1], "200", added[0]);
		// The row is read with plain JDBC outside the program's transactions, so finding "kept"
		// proves the save was committed.
		JdbcTemplate jdbc = new JdbcTemplate(new DriverManagerDataSource(MariaDbProgram.JDBC_URL, "root", ""));
		assertEquals("kept", jdbc.queryForObject("SELECT BZ FROM XTMAXIID WHERE IDENTNAME = ?", String.class, sid));
		// Deletes the row so the shared table keeps no data from this test.
		jdbc.update("DELETE FROM XTMAXIID WHERE IDENTNAME = ?", sid);
	}

	@Test
	public void jtaModeWithoutAJtaManagerUsesTheEmptyTransactions() throws Exception {
		// With mode "jta" and no JTA manager available, the factory still gives a
		// JtaTransactionManagerExt, but over the empty transaction and user transaction.
		PlatformTransactionManager tm = managerFor("jta");
		assertTrue(tm instanceof JtaTransactionManagerExt);
		JtaTransactionManagerExt jta = (JtaTransactionManagerExt) tm;
		assertTrue(jta.getTransactionManager() instanceof EmptyTransactionManager);
		assertTrue(jta.getUserTransaction() instanceof EmptyUserTransaction);
		// begin and commit are no-ops: the callback runs and its result comes back
		assertEquals("done", new TransactionTemplate(tm).execute(status -> "done"));
	}
}

/*
 * Runs entity CRUD, native SQL and metadata lookups against the started program's H2 database
 * through beans from its context. The context and templates are fetched once into static fields
 * that every test shares. Writes go through inTransaction, while reads run outside any
 * transaction. Each test uses its own keys or table, so they do not depend on one another's order.
 */
package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.service.dataaccess.IEntityMetadataService;
import com.syrotro.ecp.service.dataaccess.IHibernateTemplate;
import com.syrotro.ecp.service.dataaccess.ISQLTemplate;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.necp.core.service.tool.SpringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Entity CRUD, native SQL and metadata through ECPSessionFactory and
 * ECPMetadataService as the program wires them (root context, H2), and a rolled-back write.
 */
public class DataAccessTest {

	private static ApplicationContext context;
	private static IHibernateTemplate hibernate;
	private static ISQLTemplate sql;

	@BeforeClass
	public static void start() {
		context = EcpTestApp.start();
		hibernate = context.getBean(IHibernateTemplate.class);
		sql = context.getBean(ISQLTemplate.class);
	}

	/**
	 * Builds a new TransactionTemplate per call and returns the callback's result; an unchecked
	 * exception from the callback rolls back and propagates.
	 */
	private static <T> T inTransaction(TransactionCallback<T> callback) {
		return new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(callback);
	}

	@Test
	public void entityCrudThroughHibernateTemplate() {
		inTransaction(status -> {
			for (int i = 0; i < 5; i++) {
				// Ids o0..o4 with amounts 0, 10, 20, 30, 40.
				hibernate.persist(new DataOrder("o" + i, "order " + i, i * 10));
			}
			return null;
		});
		// Looked up by entity name and id after the commit, outside a transaction.
		DataOrder found = (DataOrder) hibernate.find(DataOrder.class.getName(), "o2");
		assertEquals("order 2", found.getName());

		// amount >= 10 matches o1..o4 ordered by id; the two trailing numbers pick a two-row
		// window starting at o3, as the assertions show.
		List<DataOrder> page = hibernate.findByHQL("from " + DataOrder.class.getName() + " o where o.amount >= :min order by o.id",
				"min", 10, 2, 2, DataOrder.class);
		assertEquals(2, page.size());
		assertEquals("o3", page.get(0).getId());

		// found was read outside a transaction; the change reaches the database only through the
		// update in the next transaction.
		found.setName("changed");
		inTransaction(status -> {
			hibernate.update(found);
			return null;
		});
		assertEquals("changed", ((DataOrder) hibernate.find(DataOrder.class.getName(), "o2")).getName());

		inTransaction(status -> {
			hibernate.delete(DataOrder.class.getName(), "o2");
			return null;
		});
		// After the committed delete, find returns null.
		assertNull(hibernate.find(DataOrder.class.getName(), "o2"));
	}

	@Test
	public void nativeSqlWithNamedParametersAndBatch() {
		// IF NOT EXISTS lets this run against a database where the table already exists.
		sql.executeSQL("CREATE TABLE IF NOT EXISTS T_DATA_NATIVE (K VARCHAR(20) PRIMARY KEY, V INT)");
		List<Object[]> rows = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			rows.add(new Object[] { "k" + i, i });
		}
		// The batch result is the total of inserted rows, 7.
		assertEquals(7, inTransaction(status -> sql.executeBatchSQL("INSERT INTO T_DATA_NATIVE (K, V) VALUES (?, ?)", rows)).intValue());
		Map<String, Object> params = new HashMap<>();
		params.put("low", 2);
		params.put("high", 5);
		// BETWEEN is inclusive, so V = 2..5 matches k2..k5, four rows.
		List<Map> found = sql.findBySQLWithoutRowNumLimit("SELECT K, V FROM T_DATA_NATIVE WHERE V BETWEEN :low AND :high ORDER BY V", params, Map.class);
		assertEquals(4, found.size());
		// The named parameter k is bound to "k6", deleting exactly one row.
		assertEquals(1, inTransaction(status -> sql.executeSQL("DELETE FROM T_DATA_NATIVE WHERE K = :k", "k", "k6")).intValue());
	}

	@Test
	public void metadataOfAnEntity() {
		IEntityMetadataService metadata = context.getBean(IEntityMetadataService.class);
		String name = DataOrder.class.getName();
		// the H2 default schema (public) qualifies the table
		assertTrue(metadata.getDbTableName(name).toUpperCase().endsWith("T_DATA_ORDER"));
		// The first entry of the primary-key column array.
		assertEquals("ORDER_ID", metadata.getPrimaryKeyColumn(name)[0]);
		assertTrue(metadata.getDbCellNames(name).contains("AMOUNT"));
		// Maps a column name back to its property name.
		assertEquals("name", metadata.getPropertyByColumn(name, "ORDER_NAME"));
	}

	@Test
	public void rollbackUndoesAWrite() {
		try {
			inTransaction(status -> {
				hibernate.persist(new DataOrder("rb1", "rolled back", 1));
				// Flushing sends the insert to the database before the throw, so the rollback
				// undoes a row that was really written.
				hibernate.flushSession();
				// The exception leaves the callback, the template rolls back and rethrows, and the
				// catch absorbs it.
				throw new IllegalStateException("roll back");
			});
		} catch (IllegalStateException expected) {
			// the transaction rolled back
		}
		// No row remains after the rollback.
		assertNull(hibernate.find(DataOrder.class.getName(), "rb1"));
		// The context also exposes a bean named transactionManager through SpringUtil.
		assertNotNull(SpringUtil.getSpringBean("transactionManager"));
	}

	@Test
	public void unknownEntityReportsItself() throws Exception {
		// a class without an hbm: the load fails, is answered and listed under its name
		String name = DataAccessTest.class.getName();
		// The endpoint answers 200 even though loading fails; the body is the failure message.
		EcpTestApp.Response refresh = EcpTestApp.get("/actuator/refreshEntity?entityname=" + name);
		assertEquals(refresh.body, 200, refresh.status);
		// The failed class name must appear in the error list.
		assertTrue(EcpTestApp.get("/actuator/getRefreshErrorEntity").body.contains(name));
	}
}

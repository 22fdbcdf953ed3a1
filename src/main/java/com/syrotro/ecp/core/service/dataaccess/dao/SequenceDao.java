/*
 * Writes rows of the sequence table through three routes: a hand-run JDBC statement, a
 * JdbcTemplate built over the default data source on each call, and the injected EntityManager.
 * The JDBC and Spring routes share the same SQL strings and parameter builders, so the column
 * order in each SQL string must match the order of its parameter array. The entity-manager routes
 * take the mapped entity itself and run inside a Spring transaction.
 */
package com.syrotro.ecp.core.service.dataaccess.dao;

import com.syrotro.ecp.framework.datasource.DatasourceManager;
import com.syrotro.ecp.service.data.model.SequenceInfo;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * The writes of table XTMAXIID (SequenceInfo) by the paths SequenceService chooses: plain JDBC,
 * Spring JDBC, or the JPA entity manager; the key type is T.
 */
public class SequenceDao<T extends Serializable> {

	private static final String INSERT_SQL = "INSERT INTO XTMAXIID (IDENTNAME, BZ, MAXID, FANIVALUE, INITVALUE, CACHESIZE) VALUES (?, ?, ?, ?, ?, ?)";

	/**
	 * IDENTNAME comes last here because it is in the WHERE clause, so updateParams puts sid at the
	 * end, unlike insertParams.
	 */
	private static final String UPDATE_SQL = "UPDATE XTMAXIID SET BZ = ?, MAXID = ?, FANIVALUE = ?, INITVALUE = ?, CACHESIZE = ? WHERE IDENTNAME = ?";

	private static final String DELETE_SQL = "DELETE FROM XTMAXIID WHERE IDENTNAME = ?";

	@PersistenceContext
	private EntityManager entityManager;

	/** The program's default data source. */
	public static DataSource getDataSource() {
		return DatasourceManager.INSTANCE.getDefaultDataSource();
	}

	public int insertJdbc(SequenceInfo model) {
		// Returns the affected row count that executeUpdate reports.
		return executeJdbc(INSERT_SQL, insertParams(model));
	}

	public int insertSpringJdbc(SequenceInfo model) {
		return new JdbcTemplate(getDataSource()).update(INSERT_SQL, insertParams(model));
	}

	@Transactional
	public void insert(Object model) {
		entityManager.persist(model);
	}

	public int updateJdbc(SequenceInfo model) {
		return executeJdbc(UPDATE_SQL, updateParams(model));
	}

	public int updateSpringJdbc(SequenceInfo model) {
		return new JdbcTemplate(getDataSource()).update(UPDATE_SQL, updateParams(model));
	}

	@Transactional
	public Object update(Object model) {
		return entityManager.merge(model);
	}

	public int deleteJdbc(T id) {
		return executeJdbc(DELETE_SQL, new Object[] { id });
	}

	public int deleteSpringJdbc(T id) {
		return new JdbcTemplate(getDataSource()).update(DELETE_SQL, id);
	}

	@Transactional
	public void delete(Class<?> cls, T id) {
		// Looking the entity up first makes deleting a missing key a no-op instead of passing null
		// to remove.
		Object entity = entityManager.find(cls, id);
		if (entity != null) {
			entityManager.remove(entity);
		}
	}

	/** Inserts the rows in one JDBC batch. */
	public int[] insertBatch(List<SequenceInfo> models) {
		List<Object[]> args = new ArrayList<Object[]>(models.size());
		for (SequenceInfo model : models) {
			args.add(insertParams(model));
		}
		// Returns one count per model in list order; an empty list sends an empty batch.
		return new JdbcTemplate(getDataSource()).batchUpdate(INSERT_SQL, args);
	}

	private static Object[] insertParams(SequenceInfo model) {
		// Positions map sid to IDENTNAME, caption to BZ, id to MAXID, max to FANIVALUE, min to
		// INITVALUE and step to CACHESIZE, so change this array and INSERT_SQL together.
		return new Object[] { model.getSid(), model.getCaption(), model.getId(), model.getMax(), model.getMin(), model.getStep() };
	}

	private static Object[] updateParams(SequenceInfo model) {
		return new Object[] { model.getCaption(), model.getId(), model.getMax(), model.getMin(), model.getStep(), model.getSid() };
	}

	private static int executeJdbc(String sql, Object[] params) {
		// Try-with-resources closes the statement and then the connection even when executeUpdate
		// throws; any commit follows the connection's own auto-commit setting.
		try (Connection conn = getDataSource().getConnection(); PreparedStatement st = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameter indexes start at 1, so params[0] binds to index 1.
				st.setObject(i + 1, params[i]);
			}
			return st.executeUpdate();
		} catch (SQLException e) {
			// Wraps the checked SQLException in an unchecked Spring DataAccessException, the same
			// family JdbcTemplate throws, so callers of either route handle one kind of error.
			throw new DataAccessResourceFailureException(e.getMessage(), e);
		}
	}
}

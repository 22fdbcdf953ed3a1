/*
 * An EntityDAO for LedgerPO that adds one entry to WRITES for each list write, made of the write
 * kind and the list size, before passing the write on. Two entities persisted in one call thus add
 * "add2".
 */
package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.service.dataaccess.EntityDAO;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ledger DAO over IHibernateTemplate; notes the order of its list writes for the tests. */
public class LedgerDao extends EntityDAO<LedgerPO> {

	/**
	 * The list is static, shared by every instance, and never cleared here; tests clear it before
	 * the writes they check. It is a copy-on-write list, so reading it while writes are appended
	 * sees a fixed snapshot.
	 */
	static final List<String> WRITES = new CopyOnWriteArrayList<String>();

	@Override
	protected String getEntityName() {
		// The entity name is the class name, the same name the ledger test passes to find.
		return LedgerPO.class.getName();
	}

	@Override
	public void persist(Collection<LedgerPO> entities) {
		// The entry is added before the write runs, so a write that fails is still listed.
		WRITES.add("add" + entities.size());
		super.persist(entities);
	}

	@Override
	public void update(Collection<LedgerPO> entities) {
		WRITES.add("update" + entities.size());
		super.update(entities);
	}

	@Override
	public void delete(Collection<LedgerPO> entities) {
		WRITES.add("delete" + entities.size());
		super.delete(entities);
	}
}

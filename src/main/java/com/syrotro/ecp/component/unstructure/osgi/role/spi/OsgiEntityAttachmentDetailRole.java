/*
 * Spring service that looks up and deletes attachment detail rows by resId, ywkey, ywkey list or
 * status, handing each call to the injected detail DAO that getEntityDao returns.
 */
package com.syrotro.ecp.component.unstructure.osgi.role.spi;

import com.syrotro.ecp.component.unstructure.osgi.dao.IEntityAttachmentDetailDao;
import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentDetail;
import com.syrotro.ecp.component.unstructure.osgi.role.IEntityAttachmentDetailRole;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OsgiEntityAttachmentDetailRole implements IEntityAttachmentDetailRole {
	
	/**
	 * Filled by Spring field injection; the class has no constructor or setter for it, so it stays
	 * null outside a Spring context.
	 */
	@Autowired
	private IEntityAttachmentDetailDao attachmentDetailDao;

	@Override
	public IEntityAttachmentDetailDao getEntityDao() {
		return attachmentDetailDao;
	}

	@Override
	public OsgiEntityAttachmentDetail getEntityAttachmentDetailByResId(
			String resId) {
		// The detail row's id is the resId.
		return getEntityDao().findOne(resId);
	}

	@Override
	public List<OsgiEntityAttachmentDetail> getEntityAttachmentDetailsByYwkey(
			String ywkey) {
		return getEntityDao().getEntityAttachmentDetailsByYwkey(ywkey);
	}

	@Override
	public List<OsgiEntityAttachmentDetail> getEntityAttachmentDetailsByYwkeys(
			List<String> ywkeys) {
		// Unlike the summary role's list lookups, this method makes no null or empty check, so
		// such input goes to the DAO as is.
		return getEntityDao().getEntityAttachmentDetailsByYwkeys(ywkeys);
	}

	@Override
	public void deleteEntityAttachmentDetailsByStatus(int status) {
		getEntityDao().deleteEntityAttachmentDetailsByStatus(status);
	}

	@Override
	public void deleteEntityAttachmentDetailsByYwkey(String ywkey) {
		getEntityDao().deleteEntityAttachmentDetailsByYwkey(ywkey);
	}

	@Override
	public void deleteEntityAttachmentDetailsByYwkeys(List<String> ywkeys) {
		getEntityDao().deleteEntityAttachmentDetailsByYwkeys(ywkeys);
	}

	/**
	 * Flushing pushes the delete to the database now, so later queries in the same session no
	 * longer see the row.
	 */
	@Override
	public void deleteEntityAttachmentDetailByResId(String resId) {
		// Of the deletes in this class, only this single-row one is followed by a flush.
		getEntityDao().delete(resId);
		getEntityDao().flush();
	}

}

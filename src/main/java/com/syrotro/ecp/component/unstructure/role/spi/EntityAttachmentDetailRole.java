/*
 * Implements the attachment detail role as a Spring service whose every method delegates to the
 * injected detail DAO without checks or transformation. Single-record operations use the DAO's
 * findOne and delete with the resource id, so the resource id serves as the detail record's
 * identifier; group operations use DAO queries by ywkey, ywkey list or status.
 */
package com.syrotro.ecp.component.unstructure.role.spi;

import com.syrotro.ecp.component.unstructure.dao.IEntityAttachmentDetailDao;
import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentDetail;
import com.syrotro.ecp.component.unstructure.role.IEntityAttachmentDetailRole;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityAttachmentDetailRole implements
        IEntityAttachmentDetailRole {
	
	@Autowired
	private IEntityAttachmentDetailDao attachmentDetailDao;

	@Override
	public IEntityAttachmentDetailDao getEntityDao() {
		return this.attachmentDetailDao;
	}

	@Override
	public EntityAttachmentDetail getEntityAttachmentDetailByResId(String resId) {
		// No null check is made here, so a null resId goes straight to the DAO's findOne.
		return this.getEntityDao().findOne(resId);
	}
	
	@Override
	public List<EntityAttachmentDetail> getEntityAttachmentDetailsByYwkey(String ywkey) {
		return this.getEntityDao().getEntityAttachmentDetailsByYwkey(ywkey);
	}
	
	@Override
	public List<EntityAttachmentDetail> getEntityAttachmentDetailsByYwkeys(List<String> ywkeys) {
		return this.getEntityDao().getEntityAttachmentDetailsByYwkeys(ywkeys);
	}
	
	@Override
	public void deleteEntityAttachmentDetailsByStatus(int status) {
		// Removes every detail with the given status in one DAO call; the caller chooses which
		// status value to purge.
		this.getEntityDao().deleteEntityAttachmentDetailsByStatus(status);
	}
	
	@Override
	public void deleteEntityAttachmentDetailsByYwkey(String ywkey) {
		this.getEntityDao().deleteEntityAttachmentDetailsByYwkey(ywkey);
	}
	
	@Override
	public void deleteEntityAttachmentDetailsByYwkeys(List<String> ywkeys) {
		this.getEntityDao().deleteEntityAttachmentDetailsByYwkeys(ywkeys);
	}
	
	@Override
	public void deleteEntityAttachmentDetailByResId(String resId) {
		// Deletes by identifier, the same key findOne uses above.
		this.getEntityDao().delete(resId);
	}
}

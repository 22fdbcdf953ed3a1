/*
 * Declares reads and deletes of attachment detail records by resource id, by one or many ywkeys,
 * or by an integer status, and exposes the underlying DAO so callers can run queries this role
 * does not wrap.
 */
package com.syrotro.ecp.component.unstructure.role;

import com.syrotro.ecp.component.unstructure.dao.IEntityAttachmentDetailDao;
import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentDetail;

import java.util.List;

public interface IEntityAttachmentDetailRole {
	
	public IEntityAttachmentDetailDao getEntityDao();
	
	public EntityAttachmentDetail getEntityAttachmentDetailByResId(String resId);
	
	public List<EntityAttachmentDetail> getEntityAttachmentDetailsByYwkey(String entityAttachmentDetailYwkey);
	
	public List<EntityAttachmentDetail> getEntityAttachmentDetailsByYwkeys(List<String> ywkeys);
	
	public void deleteEntityAttachmentDetailsByStatus(int status);
	
	public void deleteEntityAttachmentDetailsByYwkey(String ywkey);
	
	public void deleteEntityAttachmentDetailsByYwkeys(List<String> ywkeys);
	
	public void deleteEntityAttachmentDetailByResId(String resId);

}

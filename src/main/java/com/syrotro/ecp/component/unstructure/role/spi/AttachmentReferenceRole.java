/*
 * Implements the attachment reference role as a Spring service that forwards each call to the
 * injected reference DAO. Lookups and deletes pass their id lists through unchanged. Only two
 * methods add logic: re-keying counts the references under an old refid before moving them, and
 * copying builds one new reference per resource id under a shared refid and saves them together.
 */
package com.syrotro.ecp.component.unstructure.role.spi;

import com.syrotro.ecp.component.unstructure.dao.IEntityAttachmentReferenceDao;
import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentReference;
import com.syrotro.ecp.component.unstructure.role.IAttachmentReferenceRole;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachmentReferenceRole implements IAttachmentReferenceRole {
	
	@Autowired
	private IEntityAttachmentReferenceDao attachmentReferenceDao;

	public IEntityAttachmentReferenceDao getEntityDao(){
		return this.attachmentReferenceDao;
	}
	
	@Override
	public List<EntityAttachmentReference> getAttachmentReferenceByResId(List<String> resid){
		return this.getEntityDao().getAttachmentReferenceByResId(resid);
	}
	
	@Override
	public List<EntityAttachmentReference> getAttachmentReferenceByRefId(List<String> refid){
		return this.getEntityDao().getAttachmentReferenceByRefId(refid);
	}

	@Override
	public void deletetAttachmentReferenceByResId(List<String> resid) {
		this.getEntityDao().deletetAttachmentReferenceByResId(resid);
	}
	
	@Override
	public void deleteAttachmentReferenceByRefId(List<String> refid) {
		this.getEntityDao().deleteAttachmentReferenceByRefId(refid);
	}
	
	/**
	 * Returns how many references were found under oldYwkey before the update, not a count
	 * reported by the update; for example three references under the old key give 3, and none give
	 * 0 with no update issued.
	 */
	@Override
	public int updateReferenceYwkeyByOldkey(String newYwkey,String oldYwkey){
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(oldYwkey);
		List<EntityAttachmentReference> attachmentReference = this.getEntityDao().getAttachmentReferenceByRefId(ywkeys);
		int size = attachmentReference.size();
		if(size >0){
			// refid is part of the key, so the rows are moved by a bulk update, not by saving
			// changed entities.
			this.getEntityDao().updateReferenceYwkeyByOldkey(newYwkey, oldYwkey);
		}
		return size;
	}

	@Override
	public String copyAttachmentReferenceByResId(String newYwkey, String[] resIds) {
		String refId = newYwkey;
		// When StringUtil reports newYwkey empty, a random UUID becomes the refid, and the caller
		// learns it only from the return value.
		if(StringUtil.isEmptyString(newYwkey)){
			refId = UUID.randomUUID().toString();
		}
		List<EntityAttachmentReference> list = new ArrayList<EntityAttachmentReference>();
		// A null resIds throws NullPointerException here; an empty array saves an empty list and
		// still returns the refid.
		for (String resId : resIds) {
			EntityAttachmentReference entity = new EntityAttachmentReference();
			entity.setResid(resId);
			entity.setRefid(refId);
			list.add(entity);
		}
		// All new references go to the DAO in a single save call.
		this.getEntityDao().save(list);
		return refId;
	}
}

/*
 * Spring service that hands attachment reference lookups and deletions to an injected DAO, keyed
 * by lists of resource ids or reference ids. Two methods add logic of their own. Re-keying first
 * counts the references under the old key and runs the bulk update only when there are any.
 * Copying builds one new reference per resource id, all under one shared reference id that is
 * generated when none is given, and saves them in a single batch call.
 */
package com.syrotro.ecp.component.unstructure.osgi.role.spi;

import com.syrotro.ecp.component.unstructure.osgi.dao.IEntityAttachmentReferenceDao;
import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentReference;
import com.syrotro.ecp.component.unstructure.osgi.role.IAttachmentReferenceRole;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OsgiAttachmentReferenceRole implements IAttachmentReferenceRole {
	
	@Autowired
	private IEntityAttachmentReferenceDao attachmentReferenceDao;
	
	public IEntityAttachmentReferenceDao getEntityDao() {
		return attachmentReferenceDao;
	}
	
	@Override
	public List<OsgiEntityAttachmentReference> getAttachmentReferenceByResId(
			List<String> resid) {
		return getEntityDao().getAttachmentReferenceByResId(resid);
	}
	
	@Override
	public List<OsgiEntityAttachmentReference> getAttachmentReferenceByRefId(
			List<String> refid) {
		return getEntityDao().getAttachmentReferenceByRefId(refid);
	}
	
	@Override
	public void deletetAttachmentReferenceByResId(List<String> resid) {
		getEntityDao().deletetAttachmentReferenceByResId(resid);
	}
	
	@Override
	public void deleteAttachmentReferenceByRefId(List<String> refid) {
		getEntityDao().deleteAttachmentReferenceByRefId(refid);
	}
	
	@Override
	public int updateReferenceYwkeyByOldkey(String newYwkey, String oldYwkey) {
		// The DAO lookup takes only lists, so the single old key is wrapped in a one-element list.
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(oldYwkey);
		List<OsgiEntityAttachmentReference> attachmentReference = getEntityDao().getAttachmentReferenceByRefId(ywkeys);
		int size = attachmentReference.size();
		if (size > 0) {
			// refid is part of the key, so the rows are moved by a bulk update, not by saving
			// changed entities.
			getEntityDao().updateReferenceYwkeyByOldkey(newYwkey, oldYwkey);
		}
		// Returns the count found before the update, not a count of changed rows: three references
		// under the old key gives 3, and 0 means no update was issued.
		return size;
	}

	@Override
	public String copyAttachmentReferenceByResId(String newYwkey,
			String[] resIds) {
		String refId = newYwkey;
		// A key that StringUtil reports as empty is replaced by a random UUID, so the copies still
		// share one reference id; that id is returned so the caller can find them.
		if (StringUtil.isEmptyString(newYwkey)) {
			refId = UUID.randomUUID().toString();
		}
		List<OsgiEntityAttachmentReference> list = new ArrayList<OsgiEntityAttachmentReference>();
		// resIds must not be null, or the loop throws; an empty array saves an empty list but
		// still returns the reference id.
		for (String resId : resIds) {
			OsgiEntityAttachmentReference entity = new OsgiEntityAttachmentReference();
			entity.setResid(resId);
			entity.setRefid(refId);
			list.add(entity);
		}
		getEntityDao().save(list);
		return refId;
	}
}

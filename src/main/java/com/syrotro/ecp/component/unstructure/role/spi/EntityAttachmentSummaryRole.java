/*
 * Implements the attachment summary role as a Spring service over the injected summary DAO. Reads
 * by ywkey, ywkey list or resource id list keep only summaries whose status equals the Formal
 * ordinal, while the single resource id lookup, the combined ywkey-or-resource-id lookup and the
 * all-status resource id lookup apply no status filter. Deletes and the ywkey update pass straight
 * to the DAO.
 */
package com.syrotro.ecp.component.unstructure.role.spi;

import com.syrotro.ecp.component.unstructure.dao.IEntityAttachmentSummaryDao;
import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentSummary;
import com.syrotro.ecp.component.unstructure.data.types.EntityAttachmentSummaryStatus;
import com.syrotro.ecp.component.unstructure.role.IEntityAttachmentSummaryRole;
import com.syrotro.ecp.service.tool.ThreadLocalUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityAttachmentSummaryRole implements
        IEntityAttachmentSummaryRole {
	
	@Autowired
	private IEntityAttachmentSummaryDao attachmentSummaryDao;

	@Override
	public IEntityAttachmentSummaryDao getEntityDao() {
		return this.attachmentSummaryDao;
	}

	@Override
	public List<EntityAttachmentSummary> getEntityAttachmentSummariesByYwkey(String ywkey) {
		// A null ywkey returns null rather than an empty list, so callers must null-check; a
		// non-null key is wrapped in a one-element list to reuse the multi-key DAO query.
		if (ywkey == null)
			return null;
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(ywkey);
		Object object = ThreadLocalUtil.get("tenantId");
		if (object == null)
			return this.getEntityDao().getEntityAttachmentSummariesByYwkey(
			        ywkeys, EntityAttachmentSummaryStatus.Formal.ordinal());
		return this.getEntityDao().getEntityAttachmentSummariesByYwkey(
		        ywkeys, EntityAttachmentSummaryStatus.Formal.ordinal());
	}
	
	@Override
	public List<EntityAttachmentSummary> getEntityAttachmentSummariesByYwkeyOrResId(String ywkeyOrResId) {
		return this.getEntityDao().getEntityAttachmentSummariesByYwkeyOrResId(
		        ywkeyOrResId);
	}

	@Override
	public List<EntityAttachmentSummary> getEntityAttachmentSummariesByYwkeys(List<String> ywkeys) {
		// Null or empty input returns null without querying the DAO.
		if (ywkeys == null || ywkeys.isEmpty())
			return null;
		// Status is passed as the enum's ordinal, so reordering the EntityAttachmentSummaryStatus
		// constants would change which rows match.
		return this.getEntityDao().getEntityAttachmentSummariesByYwkey(ywkeys,
		        EntityAttachmentSummaryStatus.Formal.ordinal());
	}
	
	@Override
	public EntityAttachmentSummary getAttachmentSummaryByResId(String resId) {
		return this.getEntityDao().findOne(resId);
	}
	
	@Override
	public List<EntityAttachmentSummary> getAttachmentSummaryByResIds(List<String> resIds) {
		// Same null-or-empty rule as above: null comes back and no query runs.
		if (resIds == null || resIds.isEmpty())
			return null;
		return this.getEntityDao().getAttachmentSummariesByResIdAndStatus(
		        resIds, EntityAttachmentSummaryStatus.Formal.ordinal());
	}
	
	/**
	 * Like getAttachmentSummaryByResIds but with no Formal filter; it is not on the interface, so
	 * only callers typed as this class can reach it.
	 */
	public List<EntityAttachmentSummary> getAllAttachmentSummaryByResIds(List<String> resIds){
		if (resIds == null || resIds.isEmpty())
			return null;
		return this.getEntityDao().getAttachmentSummariesByResId(resIds);
	}

	@Override
	public void deleteEntityAttachmentSummariesByStatus(int status) {
		this.getEntityDao().deleteEntityAttachmentSummariesByStatus(status);
	}

	@Override
	public void deleteEntityAttachmentSummariesByYwkey(String ywkey) {
		this.getEntityDao().deleteEntityAttachmentSummariesByYwkey(ywkey);
	}

	@Override
	public void deleteEntityAttachmentSummaryByResId(String resId) {
		// Deletes by identifier, the same resource id findOne uses.
		this.getEntityDao().delete(resId);
	}
	
	@Override
	public void updateSummaryYwkeyByOldkey(String newYwkey, String oldYwkey) {
		// Moves all summaries from oldYwkey to newYwkey in one DAO call and reports no count,
		// unlike the reference role's counterpart.
		this.getEntityDao().updateSummaryYwkeyByOldkey(newYwkey,oldYwkey);
	}
}

/*
 * Spring service over the attachment summary DAO. Most lookups are narrowed to summaries in Formal
 * status, passed as the enum's ordinal, which is the integer the DAO compares. The single-key
 * ywkey lookup also filters by tenant when a "tenantId" value is present in the thread-local
 * context; the list form does not. Null or empty inputs return null rather than an empty list, so
 * callers must check for null. Deletions and ywkey re-keying pass straight to the DAO.
 */
package com.syrotro.ecp.component.unstructure.osgi.role.spi;

import com.syrotro.ecp.component.unstructure.data.types.EntityAttachmentSummaryStatus;
import com.syrotro.ecp.component.unstructure.osgi.dao.IEntityAttachmentSummaryDao;
import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentSummary;
import com.syrotro.ecp.component.unstructure.osgi.role.IEntityAttachmentSummaryRole;
import com.syrotro.ecp.service.tool.ThreadLocalUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OsgiEntityAttachmentSummaryRole implements IEntityAttachmentSummaryRole {
	
	@Autowired
	private IEntityAttachmentSummaryDao attachmentSummaryDao;

	@Override
	public IEntityAttachmentSummaryDao getEntityDao() {
		return attachmentSummaryDao;
	}

	@Override
	public List<OsgiEntityAttachmentSummary> getEntityAttachmentSummariesByYwkey(
			String ywkey) {
		// A null key returns null without querying.
		if (ywkey == null) return null;
		List<String> ywkeys = new ArrayList<String>();
		ywkeys.add(ywkey);
		// The tenant id comes from a thread-local value set elsewhere for the current thread; when
		// present it is cast to String, so a value of any other type throws ClassCastException.
		Object tenantId = ThreadLocalUtil.get("tenantId");
		if (tenantId == null) {
			return getEntityDao().getEntityAttachmentSummariesByYwkey(ywkeys, EntityAttachmentSummaryStatus.Formal.ordinal());
		} else {
			return getEntityDao().getEntityAttachmentSummariesByYwkey(ywkeys, EntityAttachmentSummaryStatus.Formal.ordinal(), (String) tenantId);
		}
	}

	@Override
	public List<OsgiEntityAttachmentSummary> getEntityAttachmentSummariesByYwkeyOrResId(
			String ywkeyOrResId) {
		return getEntityDao().getEntityAttachmentSummariesByYwkeyOrResId(ywkeyOrResId);
	}

	@Override
	public List<OsgiEntityAttachmentSummary> getEntityAttachmentSummariesByYwkeys(List<String> ywkeys) {
		if (ywkeys == null || ywkeys.isEmpty())
			return null;
		// Unlike the single-key lookup, no tenant filter is applied here.
		return getEntityDao().getEntityAttachmentSummariesByYwkey(ywkeys, EntityAttachmentSummaryStatus.Formal.ordinal());
	}

	@Override
	public OsgiEntityAttachmentSummary getAttachmentSummaryByResId(String resId) {
		return getEntityDao().findOne(resId);
	}
	
	@Override
	public List<OsgiEntityAttachmentSummary> getAttachmentSummaryByResIds(
			List<String> resIds) {
		// Returns only Formal summaries; getAllAttachmentSummaryByResIds below returns summaries
		// in any status.
		if (resIds != null && !resIds.isEmpty()) {
			return getEntityDao().getAttachmentSummariesByResIdAndStatus(resIds, EntityAttachmentSummaryStatus.Formal.ordinal());
		}
		return null;
	}

	public List<OsgiEntityAttachmentSummary> getAllAttachmentSummaryByResIds(
			List<String> resIds) {
		if (resIds != null && !resIds.isEmpty()) {
			return getEntityDao().getAttachmentSummariesByResId(resIds);
		}
		return null;
	}

	@Override
	public void deleteEntityAttachmentSummariesByStatus(int status) {
		getEntityDao().deleteEntityAttachmentSummariesByStatus(status);
	}

	@Override
	public void deleteEntityAttachmentSummariesByYwkey(String ywkey) {
		getEntityDao().deleteEntityAttachmentSummariesByYwkey(ywkey);
	}

	@Override
	public void deleteEntityAttachmentSummaryByResId(String resId) {
		getEntityDao().delete(resId);
		// Flushing sends the delete to the database at once, so later statements in the same
		// persistence context see the row gone.
		getEntityDao().flush();
	}

	@Override
	public void updateSummaryYwkeyByOldkey(final String newYwkey, final String oldYwkey) {
		getEntityDao().updateSummaryYwkeyByOldkey(newYwkey, oldYwkey);
	}
}

/*
 * Serves attachment reference lookups, deletes, ywkey moves and copies by passing each call to the
 * injected IAttachmentReferenceRole. Lookups convert the role's persistent records to
 * EntityAttachmentReferenceVO through the shared EntityAttachmentReferenceTransfer instance. The
 * other methods pass their arguments and results through unchanged.
 */
package com.syrotro.ecp.component.unstructure.context.spi;

import com.syrotro.ecp.component.unstructure.context.IAttachmentReferenceContext;
import com.syrotro.ecp.component.unstructure.role.IAttachmentReferenceRole;
import com.syrotro.ecp.component.unstructure.transfer.EntityAttachmentReferenceTransfer;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AttachmentReferenceContext implements IAttachmentReferenceContext  {

	private IAttachmentReferenceRole attachmentReferenceRole;
	
	/**
	 * Setter injection: the role must be set before any method is called, or every delegation
	 * fails with a NullPointerException.
	 */
	@Autowired
	public void setAttachmentReferenceRole(IAttachmentReferenceRole attachmentReferenceRole) {
		this.attachmentReferenceRole = attachmentReferenceRole;
	}
	
	@Override
	public List<EntityAttachmentReferenceVO> getAttachmentReferenceByResId(
			List<String> resid) {
		// Conversion happens after the role query, so callers receive value objects rather than
		// persistence records.
		return EntityAttachmentReferenceTransfer.INSTANCE.toVO(attachmentReferenceRole.getAttachmentReferenceByResId(resid));
	}

	@Override
	public List<EntityAttachmentReferenceVO> getAttachmentReferenceByRefId(
			List<String> refid) {
		return EntityAttachmentReferenceTransfer.INSTANCE.toVO(attachmentReferenceRole.getAttachmentReferenceByRefId(refid));
	}

	@Override
	public void deletetAttachmentReferenceByResId(List<String> resid) {
		attachmentReferenceRole.deletetAttachmentReferenceByResId(resid);
	}

	@Override
	public void deleteAttachmentReferenceByRefId(List<String> refid) {
		attachmentReferenceRole.deleteAttachmentReferenceByRefId(refid);
	}
	
	@Override
    public int updateReferenceYwkeyByOldkey(String newywkey, String oldywkey){
	    // Returns the count the role reports for rows moved from oldywkey to newywkey.
	    return attachmentReferenceRole.updateReferenceYwkeyByOldkey(newywkey,oldywkey);
	}

    @Override
    public String copyAttachmentReferenceByResId(String newywkey, String[] resIds) {
        return attachmentReferenceRole.copyAttachmentReferenceByResId(newywkey,resIds);
    }
}

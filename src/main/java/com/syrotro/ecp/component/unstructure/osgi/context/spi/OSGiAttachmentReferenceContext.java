/*
 * Spring service that fronts the attachment reference role. Read methods fetch reference records
 * through the role and convert them to EntityAttachmentReferenceVO lists with
 * EntityAttachmentReferenceTransfer. Delete, update and copy calls pass straight through to the
 * role. The class-level @Transactional runs each public method inside a transaction.
 */
package com.syrotro.ecp.component.unstructure.osgi.context.spi;

import com.syrotro.ecp.component.unstructure.osgi.context.IAttachmentReferenceContext;
import com.syrotro.ecp.component.unstructure.osgi.role.IAttachmentReferenceRole;
import com.syrotro.ecp.component.unstructure.osgi.transfer.EntityAttachmentReferenceTransfer;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OSGiAttachmentReferenceContext implements
		IAttachmentReferenceContext {

	
	private IAttachmentReferenceRole attachmentReferenceRole;
	/**
	 * Setter injection selects the bean named osgiAttachmentReferenceRole. Every method
	 * dereferences this role, so the context is unusable until injection has run.
	 */
	@Autowired
	@Qualifier("osgiAttachmentReferenceRole")
	public void setAttachmentReferenceRole(
			IAttachmentReferenceRole attachmentReferenceRole) {
		this.attachmentReferenceRole = attachmentReferenceRole;
	}

	@Override
	public List<EntityAttachmentReferenceVO> getAttachmentReferenceByResId(
			List<String> resid) {
		return EntityAttachmentReferenceTransfer.INSTANCE
				.toVO(this.attachmentReferenceRole
						.getAttachmentReferenceByResId(resid));
	}

	@Override
	public List<EntityAttachmentReferenceVO> getAttachmentReferenceByRefId(
			List<String> refid) {
		return EntityAttachmentReferenceTransfer.INSTANCE
				.toVO(this.attachmentReferenceRole
						.getAttachmentReferenceByRefId(refid));
	}

	@Override
	public void deletetAttachmentReferenceByResId(List<String> resid) {
		this.attachmentReferenceRole
		.deletetAttachmentReferenceByResId(resid);
	}

	@Override
	public void deleteAttachmentReferenceByRefId(List<String> refid) {
		this.attachmentReferenceRole
		.deleteAttachmentReferenceByRefId(refid);
	}

	/**
	 * Returns the role's count of modified reference records.
	 */
	@Override
	public int updateReferenceYwkeyByOldkey(String newYwkey, String oldYwkey) {
		return this.attachmentReferenceRole.updateReferenceYwkeyByOldkey(newYwkey, oldYwkey);
	}

	/**
	 * Returns the reference id the role produces for the copies made under newYwkey.
	 */
	@Override
	public String copyAttachmentReferenceByResId(String newYwkey,
			String[] resIds) {
		return this.attachmentReferenceRole.copyAttachmentReferenceByResId(newYwkey, resIds);
	}


}

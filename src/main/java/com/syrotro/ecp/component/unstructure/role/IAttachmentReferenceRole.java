/*
 * Declares lookup, deletion, re-keying and copying of attachment reference records, each pairing a
 * resource id (resid) with an owning reference id (refid).
 */
package com.syrotro.ecp.component.unstructure.role;

import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentReference;

import java.util.List;

public interface IAttachmentReferenceRole {
	
	public List<EntityAttachmentReference> getAttachmentReferenceByResId(List<String> resid);
	
	public List<EntityAttachmentReference> getAttachmentReferenceByRefId(List<String> refid);
	
	public void deletetAttachmentReferenceByResId(List<String> ywkeys);
	
	public void deleteAttachmentReferenceByRefId(List<String> refid);
	
	/**
	 * 该方法用于更新复制大附件以后的ywkey
	 * @param newYwkey
	 * @param oldYwkey
	 * @return
	 */
	public int updateReferenceYwkeyByOldkey(String newYwkey,String oldYwkey);

	/**
	 * Creates one reference per resource id under newYwkey, or under a generated key when it is
	 * empty, and returns the key used.
	 */
	String copyAttachmentReferenceByResId(String newYwkey, String[] resIds);
	
	
}

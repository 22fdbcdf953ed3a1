package com.syrotro.ecp.component.unstructure.osgi.role;

import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentReference;

import java.util.List;

/**
 * resIds name attachments and refIds name the records that refer to them. These deletes touch
 * reference rows only, leaving attachment summaries and details in place.
 */
public interface IAttachmentReferenceRole {
	/**
	 * 根据附件ResId获取附件引用信息
	 * @param resIds
	 * @return
	 */
	List<OsgiEntityAttachmentReference> getAttachmentReferenceByResId(List<String> resIds);
	
	/**
	 * 根据附件RefId获取附件引用信息
	 * @param refIds
	 * @return
	 */
	List<OsgiEntityAttachmentReference> getAttachmentReferenceByRefId(List<String> refIds);
	
	/**
	 * 根据附件ResId删除附件引用信息
	 * @param resIds
	 */
	void deletetAttachmentReferenceByResId(List<String> resIds);
	
	/**
	 * 根据附件RefId删除附件引用信息
	 * @param refIds
	 */
	void deleteAttachmentReferenceByRefId(List<String> refIds);
	
	/**
	 * 根据oldkey更新refid
	 * @param newYwkey
	 * @param oldYwkey
	 * @return 更新的refid的条数
	 */
	int updateReferenceYwkeyByOldkey(String newYwkey,String oldYwkey);
	
	/**
	 * 拷贝附件引用信息
	 * @param newRefId
	 * @param oldResId
	 * @return
	 */
	String copyAttachmentReferenceByResId(String newRefId,String[] oldResId);
}

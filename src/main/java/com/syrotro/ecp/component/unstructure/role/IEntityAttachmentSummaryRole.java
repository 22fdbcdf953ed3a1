/*
 * Declares access to attachment summary records: lookups by ywkey, resource id or either one,
 * deletions by status, ywkey or resource id, and moving a summary set from one ywkey to another
 * after a large attachment is copied. The DAO getter lets callers reach queries not wrapped here.
 */
package com.syrotro.ecp.component.unstructure.role;

import com.syrotro.ecp.component.unstructure.dao.IEntityAttachmentSummaryDao;
import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentSummary;

import java.util.List;

public interface IEntityAttachmentSummaryRole {
	
	public IEntityAttachmentSummaryDao getEntityDao();
	/**
	 * 获取业务对象关联的可用的所有附件对象
	 * @param ywkey
	 * @return
	 */
	public List<EntityAttachmentSummary> getEntityAttachmentSummariesByYwkey(String ywkey);

	
	/**
	 * One string is matched against either the ywkey or the resource id.
	 */
	public List<EntityAttachmentSummary> getEntityAttachmentSummariesByYwkeyOrResId(String ywkeyOrResId);
	
/**
 * 获取多个业务对象关联的可用的所有附件对象
 * @param ywkeys
 * @return
 */
	public List<EntityAttachmentSummary> getEntityAttachmentSummariesByYwkeys(List<String> ywkeys);
	
	public EntityAttachmentSummary getAttachmentSummaryByResId(String resId);
	
	public List<EntityAttachmentSummary> getAttachmentSummaryByResIds(List<String> resIds);
	
	public void deleteEntityAttachmentSummariesByStatus(int status);
	
	public void deleteEntityAttachmentSummariesByYwkey(String ywkey);
	
	public void deleteEntityAttachmentSummaryByResId(String resId);
	
	/**
	 * 该方法用于更新复制大附件以后的ywkey
	 * @param newYwkey
	 * @param oldYwkey
	 */
	public void updateSummaryYwkeyByOldkey(String newYwkey,String oldYwkey);


}

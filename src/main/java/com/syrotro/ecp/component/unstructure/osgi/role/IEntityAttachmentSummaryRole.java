package com.syrotro.ecp.component.unstructure.osgi.role;

import com.syrotro.ecp.component.unstructure.osgi.dao.IEntityAttachmentSummaryDao;
import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentSummary;

import java.util.List;

/**
 * Summaries are keyed by resId and grouped by ywkey. updateSummaryYwkeyByOldkey changes summaries
 * only, and IAttachmentReferenceRole has its own updateReferenceYwkeyByOldkey. Moving a business
 * key therefore needs both calls to keep references and summaries consistent.
 */
public interface IEntityAttachmentSummaryRole{
	
	/**
	 * @return the entityDao
	 */
	IEntityAttachmentSummaryDao getEntityDao();
	
	/**
	 * 获取附件元数据
	 * @param ywkey 业务关联键
	 * @return
	 */
	List<OsgiEntityAttachmentSummary> getEntityAttachmentSummariesByYwkey(String ywkey);
	
	/**
	 * 根据业务关联键或附件ResId获取附件摘要信息
	 * @param ywkeyOrResId
	 * @return
	 */
	List<OsgiEntityAttachmentSummary> getEntityAttachmentSummariesByYwkeyOrResId(String ywkeyOrResId);
	
	/**
	 * 获取附件元数据
	 * @param ywkeys 业务关联键
	 * @return
	 */
	List<OsgiEntityAttachmentSummary> getEntityAttachmentSummariesByYwkeys(List<String> ywkeys);
	
	/**
	 * 根据ResId获取附件摘要对象
	 * @param resId
	 * @return OsgiEntityAttachmentSummary
	 */
	OsgiEntityAttachmentSummary getAttachmentSummaryByResId(String resId);
	
	/**
	 * 根据ResId获取附件摘要对象集合
	 * @param resIds
	 * @return List<OsgiEntityAttachmentSummary>
	 */
	List<OsgiEntityAttachmentSummary> getAttachmentSummaryByResIds(List<String> resIds);
	
	/**
	 * 根据状态删除附件元数据
	 * @param status
	 */
	void deleteEntityAttachmentSummariesByStatus(int status);
	
	/**
	 * 根据业务关联键删除附件元数据
	 * @param ywkey
	 */
	void deleteEntityAttachmentSummariesByYwkey(String ywkey);
	
	/**
	 * 根据ResId删除附件元数据
	 * @param resId
	 */
	void deleteEntityAttachmentSummaryByResId(String resId);
	
	/**
	 * 修改附件元数据的业务key
	 * @param newYwkey
	 * @param oldYwkey
	 */
	void updateSummaryYwkeyByOldkey(String newYwkey,String oldYwkey);
}
